// Stand-in for the app's server: users' profiles, from the users table.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserHandlers {
    private UserHandlers() {
    }

    static void register(StubServer server) {
        // the profile of userUid (the caller's own when not given); its fields as UserInfoApi.UserInfo names them
        server.handlers.put("/user/info", call -> {
            String caller = call.user();
            String uid = call.str("userUid") == null || call.str("userUid").isEmpty() ? caller : call.str("userUid");
            JsonObject user = server.store.user(uid);
            if (user == null) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no user " + uid);
            }
            JsonObject info = new JsonObject();
            info.addProperty("userUid", uid);
            info.addProperty("userName", text(user, "account", ""));
            info.addProperty("nickname", text(user, "nickname", ""));
            info.addProperty("avatar", text(user, "avatar", ""));
            info.addProperty("roleId", Integer.parseInt(text(user, "roleId", "0")));
            info.addProperty("roleName", text(user, "roleName", ""));
            info.addProperty("roleNameEn", text(user, "roleNameEn", ""));
            info.addProperty("showOfflineStatus", Integer.parseInt(text(user, "showOfflineStatus", "1")));
            info.addProperty("hasSecurityCode", !text(user, "securityCode", "").isEmpty());
            return info;
        });
    }

    private static String text(JsonObject user, String name, String fallback) {
        JsonElement e = user.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    // ---- Role authority ----

    /**
     * /user/role/authority: what the caller's role allows, from the user's record: upFile and
     * upImageVideoFile ("true" unless set otherwise), maxFileSize and mediaMaxSize in MB (200 unless set).
     */
    static void registerRoleAuthority(StubServer server) {
        server.handlers.put("/user/role/authority", call -> {
            JsonObject user = server.store.user(call.user());
            JsonObject authority = new JsonObject();
            String[][] items = {{"upFile", "true"}, {"upImageVideoFile", "true"}, {"maxFileSize", "200"}, {"mediaMaxSize", "200"},
                {"fileHelper", "true"}, {"translate", "true"}, {"wallet", "false"}, {"redPack", "false"}, {"pointsRedemption", "false"},
                {"chatUpFile", "true"}, {"showDeleteHistory", "true"}, {"adminFlag", "false"}};
            for (String[] item : items) {
                JsonObject config = new JsonObject();
                config.addProperty("configValue", text(user, item[0], item[1]));
                authority.add(item[0], config);
            }
            return authority;
        });
    }

    // ---- One right of the user's role ----

    /** /user/authority: whether the caller may use the right authorityType ("UPFILE": upload files, as upFile says). */
    static void registerAuthorityCheck(StubServer server) {
        server.handlers.put("/user/authority", call -> {
            JsonObject user = server.store.user(call.user());
            if (!"UPFILE".equals(call.str("authorityType"))) {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "no such right");
            }
            return "true".equals(text(user, "upFile", "true"));
        });
    }
}
