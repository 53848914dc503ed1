package unnamed;

import android.app.Activity;
import android.content.Intent;

/** Ends the signed-in session. */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    /** Signs out from a screen. */
    public interface LogoutHandler {
        void logout(Activity activity);
    }

    /** Releases the session (the IM link, the token, the stored account) and goes back to the app's start. */
    private final LogoutHandler logoutHandler = activity -> {
        ImConnectionManager.getInstance().disconnect();
        HttpManager.clearToken();
        UserManager.getInstance().saveUserInfo(null);
        UserManager.getInstance().saveLoginModel(null);
        Intent start = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (start != null) {
            activity.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        activity.finishAffinity();
    };

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public LogoutHandler getLogoutHandler() {
        return logoutHandler;
    }
}
