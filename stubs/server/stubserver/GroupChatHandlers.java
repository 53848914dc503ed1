// Stand-in for the app's server: what the group chat screen asks of a group: the user's mute state
// (the group's "allShut" and its "forbid" map of uid -> muted until, -1 for ever), whether a notice
// still exists, the group's ongoing call (table "groupCalls") and an admin's clearing of members'
// messages (table "messages").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.Map;

final class GroupChatHandlers {
    private GroupChatHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/group/estoppel", call -> {
            String groupId = call.str("groupId");
            MessageHandlers.members(store, groupId, call.user());
            JsonObject group = store.group(groupId);
            boolean muted = muted(group, call.user());
            JsonObject state = new JsonObject();
            state.addProperty("allShut", group.has("allShut") && group.get("allShut").getAsBoolean());
            state.addProperty("muted", muted);
            state.addProperty("now", System.currentTimeMillis());
            state.addProperty("until", muted ? group.getAsJsonObject("forbid").get(call.user()).getAsLong() : 0);
            return state;
        });
        server.handlers.put("/group/notice/check", call -> {
            call.user();
            return store.table("groupNotices").has(String.valueOf(call.str("noticeId")));
        });
        server.handlers.put("/group/call/state", call -> {
            String groupId = call.str("groupId");
            MessageHandlers.members(store, groupId, call.user());
            for (Map.Entry<String, JsonElement> e : store.table("groupCalls").entrySet()) {
                JsonObject held = e.getValue().getAsJsonObject();
                if (held.get("chatId").getAsString().equals(groupId) && held.get("status").getAsInt() == 1) {
                    return held;
                }
            }
            return null;
        });
        server.handlers.put("/group/member/clearMessages", call -> {
            String groupId = call.str("groupId");
            MessageHandlers.members(store, groupId, call.user());
            JsonObject group = store.group(groupId);
            int mine = GroupHandlers.role(group, call.user());
            JsonArray uids = JsonParser.parseString(call.str("userUids")).getAsJsonArray();
            for (JsonElement uid : uids) {
                if (mine == 0 || GroupHandlers.role(group, uid.getAsString()) >= mine) {
                    throw new StubServer.Refused(GroupHandlers.NOT_MANAGER, "cannot clear the messages of " + uid.getAsString());
                }
            }
            store.table("messages").entrySet().removeIf(e -> {
                JsonObject msg = e.getValue().getAsJsonObject();
                return msg.get("chatType").getAsInt() == 1 && groupId.equals(msg.get("targetId").getAsString())
                        && uids.contains(new JsonPrimitive(msg.get("fromRealUid").getAsString()));
            });
            return true;
        });
    }

    /** Whether uid's own mute in the group is running. */
    static boolean muted(JsonObject group, String uid) {
        JsonElement until = group.has("forbid") ? group.getAsJsonObject("forbid").get(uid) : null;
        return until != null && (until.getAsLong() < 0 || until.getAsLong() > System.currentTimeMillis());
    }
}
