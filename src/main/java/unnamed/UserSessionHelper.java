package unnamed;

import com.blankj.utilcode.util.SPUtils;

/** Follows who is signed in on this device: a different account than last time starts with an empty cache. */
public class UserSessionHelper {
    public static void onLogin(String userUid) {
        SPUtils prefs = SPUtils.getInstance("user_session");
        if (!userUid.equals(prefs.getString("lastUid", userUid))) {
            CacheManager.getInstance().clear();
        }
        prefs.put("lastUid", userUid);
    }
}
