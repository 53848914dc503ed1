// Stand-in for the app's server: groups as a member sees them (info, members, the caller's groups),
// computed from the table "groups" (name, avatar, owner, admins, members, and any settings the
// group-management handlers keep on the group under the entity's names).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GroupHandlers {
    /** Group settings copied to the entity as they are kept on the group. */
    static final String[] SETTINGS = {"privateChat", "netCall", "showQrCode", "needVerify", "activeEnabled", "showHistory",
        "messageInform", "groupInformStatus", "canMsgTime", "closeSearchUser", "groupNotice"};

    private GroupHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/group/info", call -> {
            JsonObject group = store.group(call.str("groupId"));
            if (group == null) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such group");
            }
            return entity(store, group, call.user());
        });
        server.handlers.put("/group/members", call -> {
            String groupId = call.str("groupId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement uid : MessageHandlers.members(store, groupId, call.user())) {
                list.add(member(store, store.group(groupId), uid.getAsString()));
            }
            return list;
        });
        server.handlers.put("/group/list", call -> {
            String uid = call.user();
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("groups").entrySet()) {
                JsonObject group = e.getValue().getAsJsonObject();
                if (store.list(group, "members").contains(new JsonPrimitive(uid))) {
                    list.add(entity(store, group, uid));
                }
            }
            return list;
        });
    }

    /** 2 owner, 1 admin, 0 member. */
    static int role(JsonObject group, String uid) {
        if (uid.equals(group.get("owner").getAsString())) {
            return 2;
        }
        return group.has("admins") && group.getAsJsonArray("admins").contains(new JsonPrimitive(uid)) ? 1 : 0;
    }

    /** The group as uid sees it; groupStatus -1 and no member-only fields when uid is not in it. */
    static JsonObject entity(Store store, JsonObject group, String uid) {
        JsonArray members = store.list(group, "members");
        JsonObject e = new JsonObject();
        e.addProperty("groupId", group.get("groupId").getAsString());
        e.addProperty("myId", uid);
        e.addProperty("groupName", group.get("name").getAsString());
        e.addProperty("groupAvatar", group.has("avatar") ? group.get("avatar").getAsString() : "");
        e.addProperty("memberCount", members.size());
        boolean member = members.contains(new JsonPrimitive(uid));
        e.addProperty("groupStatus", member ? 0 : -1);
        if (member) {
            e.addProperty("userGroupRole", role(group, uid));
            e.addProperty("nicknameInGroup", nickname(group, uid));
            for (String setting : SETTINGS) {
                if (group.has(setting)) {
                    e.add(setting, group.get(setting));
                }
            }
        }
        return e;
    }

    private static JsonObject member(Store store, JsonObject group, String uid) {
        JsonObject user = store.user(uid);
        JsonObject m = new JsonObject();
        m.addProperty("userUid", uid);
        m.addProperty("userNickname", user.get("nickname").getAsString());
        m.addProperty("userAvatar", user.get("avatar").getAsString());
        m.addProperty("nicknameInGroup", nickname(group, uid));
        m.addProperty("role", role(group, uid));
        return m;
    }

    /** The member's nickname in the group (the group's "nicknames" by uid), "" when none is set. */
    private static String nickname(JsonObject group, String uid) {
        JsonElement nicknames = group.get("nicknames");
        JsonElement nick = nicknames == null ? null : nicknames.getAsJsonObject().get(uid);
        return nick == null ? "" : nick.getAsString();
    }
}
