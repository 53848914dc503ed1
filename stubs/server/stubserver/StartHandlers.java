// Stand-in for the app's server: sign-in, the boot config and what the main screen syncs at start
// (app version, weak passwords, notification settings, role configs, translation settings since a
// time, friend applications in pages, discovery pages), friends deleted, and translation settings
// pushed to the user's other devices.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Seeds the boot config, app version, role and discovery tables when they are empty, then
 * registers start-up handlers that read them and the users, friends, translation and friend-apply
 * tables of the shared Store. It wraps the handler already registered at /translate/config/upload,
 * so it has to run after that registration. The wrapped handler runs first; the stored config for
 * user, level (default 1) and dialogId then gets an updateTime and is pushed to the user, and
 * /translate/config/sync filters on that time. Sign-in compares the sent password in clear and
 * skips closed accounts. Version checks compare dot-separated numbers and count a missing or
 * non-numeric part of the caller's version as 0.
 */
final class StartHandlers {
    private StartHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        seed(store, "bootConfig", "{configInfo:{oss_config_type:'0',enableAudioAndVideoCalls:1,groupMessageInterval:3,verifyAppVersion:true,"
                + "video_source_config:'0',video_source_config_zg_appId:'100001'},ossInfo:{merge:false}}");
        seed(store, "appVersion", "{versionName:'1.0',content:'',forceUpdate:false,downloadUrl:'" + server.httpUrl() + "/file/" + FileStore.APP + "'}");
        seed(store, "roleConfigs", "{'0':{roleId:0,roleName:'Member',enName:'Member',showRoleName:false},"
                + "'1':{roleId:1,roleName:'Admin',enName:'Admin',showRoleName:true}}");
        seed(store, "discoveries", "{'d1':{discoverUuid:'d1',discoverName:'News',discoverIcon:'',discoverUrl:'http://127.0.0.1/news'},"
                + "'d2':{discoverUuid:'d2',discoverName:'Games',discoverIcon:'',discoverUrl:'http://127.0.0.1/games'},"
                + "'d3':{discoverUuid:'d3',discoverName:'Help',discoverIcon:'',discoverUrl:'http://127.0.0.1/help'}}");
        server.handlers.put("/user/login", call -> {
            for (Map.Entry<String, JsonElement> e : store.table("users").entrySet()) {
                JsonObject user = e.getValue().getAsJsonObject();
                if (user.get("account").getAsString().equals(call.str("account")) && !user.has("closed")) {
                    if (!MineHandlers.password(store, e.getKey()).equals(call.str("password"))) {
                        throw new StubServer.Refused(MineHandlers.PASSWORD_WRONG, "wrong password");
                    }
                    JsonObject login = new JsonObject();
                    login.addProperty("userUID", e.getKey());
                    login.addProperty("token", user.get("token").getAsString());
                    login.addProperty("userName", user.get("account").getAsString());
                    login.addProperty("nickname", user.get("nickname").getAsString());
                    login.addProperty("avatar", user.get("avatar").getAsString());
                    return login;
                }
            }
            throw new StubServer.Refused(MineHandlers.ACCOUNT_GONE, "no such account");
        });
        server.handlers.put("/boot/config", call -> {
            JsonObject boot = store.table("bootConfig").deepCopy();
            boot.getAsJsonObject("configInfo").addProperty("url", server.httpUrl());
            return boot;
        });
        // the newest version when it is newer than the caller's, else nothing
        server.handlers.put("/app/update/check", call -> {
            JsonObject latest = store.table("appVersion");
            return newer(latest.get("versionName").getAsString(), String.valueOf(call.str("version"))) ? latest : null;
        });
        // weak: under 8 characters, digits only, or the account name; with no password sent, the held one
        server.handlers.put("/user/checkWeakPwd", call -> {
            String uid = MineHandlers.self(call);
            String password = call.str("password") == null ? MineHandlers.password(store, uid) : MineHandlers.decrypt(store, call, "password");
            JsonObject user = store.user(uid);
            boolean sameAsAccount = password.equals(user.get("account").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("weakPassword", sameAsAccount || password.length() < 8 || password.matches("\\d*"));
            answer.addProperty("type", sameAsAccount ? "PASSWORD_EQ_ACCOUNT" : "WEAK_PASSWORD");
            answer.addProperty("forcedPasswordReset", user.has("forcePwdReset") && user.get("forcePwdReset").getAsBoolean());
            return answer;
        });
        server.handlers.put("/user/systemSetting", call -> {
            JsonObject user = store.user(MineHandlers.self(call));
            JsonObject answer = new JsonObject();
            for (String flag : new String[] {"isNewMsgNotify", "isVoiceNotice", "isShakeNotice"}) {
                answer.addProperty(flag, user.has(flag) ? user.get(flag).getAsInt() : 1);
            }
            return answer;
        });
        server.handlers.put("/role/config/list", call -> values(store.table("roleConfigs")));
        server.handlers.put("/discovery/list", call -> {
            call.user();
            return values(store.table("discoveries"));
        });
        // the caller's per-chat translation settings uploaded at or after lastSyncTime (ms)
        server.handlers.put("/translate/config/sync", call -> {
            String uid = MineHandlers.self(call);
            long since = call.str("lastSyncTime") == null ? 0 : Long.parseLong(call.str("lastSyncTime"));
            List<JsonObject> changed = new ArrayList<>();
            for (JsonElement config : values(store.table("translateConfigs"))) {
                JsonObject c = config.getAsJsonObject();
                if (c.get("userUid").getAsString().equals(uid) && c.has("updateTime") && c.get("updateTime").getAsLong() >= since) {
                    changed.add(c);
                }
            }
            return changed;
        });
        StubServer.Handler upload = server.handlers.get("/translate/config/upload");
        server.handlers.put("/translate/config/upload", call -> {
            Object ids = upload.handle(call);
            JsonObject config = store.table("translateConfigs").getAsJsonObject(call.user() + ":" + call.integer("level", 1) + ":" + call.str("dialogId"));
            config.addProperty("updateTime", System.currentTimeMillis());
            server.push(call.user(), "translateConfig", config);
            return ids;
        });
        // a page of the applications to the caller (table friendApplies) made after lastSyncTime, oldest first
        server.handlers.put("/biz/friend/syncReqList", call -> {
            String uid = MineHandlers.self(call);
            long since = call.str("lastSyncTime") == null || call.str("lastSyncTime").isEmpty() ? -1 : Long.parseLong(call.str("lastSyncTime"));
            List<JsonObject> changed = new ArrayList<>();
            JsonElement applies = store.table("friendApplies").get(uid);
            for (JsonElement apply : applies == null ? new JsonArray() : applies.getAsJsonArray()) {
                if (apply.getAsJsonObject().get("time").getAsLong() > since) {
                    JsonObject request = new JsonObject();
                    request.addProperty("friendUid", apply.getAsJsonObject().get("fromUid").getAsString());
                    request.addProperty("status", 0);
                    request.addProperty("latestUpdateTime", apply.getAsJsonObject().get("time").getAsLong());
                    changed.add(request);
                }
            }
            changed.sort((a, b) -> Long.compare(a.get("latestUpdateTime").getAsLong(), b.get("latestUpdateTime").getAsLong()));
            int start = call.integer("pageStart", 0);
            JsonObject page = new JsonObject();
            page.add("records", server.gson.toJsonTree(changed.subList(Math.min(start, changed.size()),
                    Math.min(start + call.integer("pageSize", 100), changed.size()))));
            return page;
        });
        server.handlers.put("/friend/delete", call -> {
            String uid = call.user();
            String friend = call.str("friendUid");
            for (String[] pair : new String[][] {{uid, friend}, {friend, uid}}) {
                JsonElement mine = store.table("friends").get(pair[0]);
                if (mine != null) {
                    store.list(mine.getAsJsonObject(), "list").remove(JsonParser.parseString("\"" + pair[1] + "\""));
                }
            }
            server.push(friend, "friendDelete", Map.of("fUid", uid));
            return true;
        });
    }

    private static void seed(Store store, String table, String json) {
        if (store.table(table).size() == 0) {
            JsonParser.parseString(json).getAsJsonObject().entrySet().forEach(e -> store.table(table).add(e.getKey(), e.getValue()));
        }
    }

    private static JsonArray values(JsonObject table) {
        JsonArray list = new JsonArray();
        table.entrySet().forEach(e -> list.add(e.getValue()));
        return list;
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }
}
