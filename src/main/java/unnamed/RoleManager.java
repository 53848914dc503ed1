package unnamed;

import com.pelsavia.base.http.api.UserInfoApi;

/** The signed-in user's role (its role id; 0 when the profile is not known). */
public class RoleManager {
    private static final RoleManager INSTANCE = new RoleManager();

    public static RoleManager getInstance() {
        return INSTANCE;
    }

    public int getRole() {
        UserInfoApi.UserInfo user = UserManager.getInstance().getUserInfo();
        return user == null ? 0 : user.getRoleId();
    }
}
