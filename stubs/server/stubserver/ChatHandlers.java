// Stand-in for the app's server: what the chat screens ask besides sending and reading:
// recalling a message (its sender, or a group's owner or admin), which turns the stored message
// into a recalled one (messageType 8, backMsgType the original type, no content) and pushes
// ("recall") that copy to every member's links, the sender's own included; a user as another sees
// them (friend detail, with the table "canMsgTime" of message time limits by "uid:peer"); friend
// applications (table "friendApplies": uid -> list of {fromUid, time}); and online state (a user
// is online while a link is signed in as them; each change is pushed ("online") to their friends).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class ChatHandlers {
    static final int TYPE_RECALLED = 8;

    private ChatHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/message/recall", call -> {
            String uid = call.user();
            JsonElement found = store.table("messages").get(call.str("sMsgId"));
            if (found == null) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such message");
            }
            JsonObject msg = found.getAsJsonObject();
            String targetId = msg.get("targetId").getAsString();
            boolean group = msg.get("chatType").getAsInt() == 1;
            List<String> to = new ArrayList<>();
            String from = msg.get("fromRealUid").getAsString();
            if (group) {
                MessageHandlers.members(store, targetId, uid).forEach(m -> to.add(m.getAsString()));
                if (!from.equals(uid) && GroupHandlers.role(store.group(targetId), uid) == 0) {
                    throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "only the sender or an admin may recall");
                }
            } else if (!from.equals(uid)) {
                throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "only the sender may recall");
            } else {
                to.add(from);
                if (!targetId.equals(from)) {
                    to.add(targetId);
                }
            }
            if (msg.get("messageType").getAsInt() != TYPE_RECALLED) {
                msg.addProperty("backMsgType", msg.get("messageType").getAsInt());
                msg.addProperty("messageType", TYPE_RECALLED);
                msg.addProperty("content", "");
            }
            JsonObject copy = msg.deepCopy();
            copy.remove("readBy");
            for (String member : to) {
                server.push(member, "recall", copy);
            }
            return copy;
        });
    }

    static void registerContacts(StubServer server) {
        Store store = server.store;
        server.handlers.put("/contact/friend/detail", call -> {
            String uid = call.user();
            String peer = call.str("friendUserUid");
            JsonObject user = store.user(peer);
            if (user == null) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such user");
            }
            JsonObject c = new JsonObject();
            c.addProperty("friendUserUID", peer);
            c.addProperty("userName", user.get("account").getAsString());
            c.addProperty("nickname", user.get("nickname").getAsString());
            c.addProperty("avatar", user.get("avatar").getAsString());
            c.addProperty("disableStatus", user.has("disableStatus") ? user.get("disableStatus").getAsInt() : 0);
            JsonElement limit = store.table("canMsgTime").get(uid + ":" + peer);
            c.addProperty("canMsgTime", limit == null ? 0 : limit.getAsLong());
            c.addProperty("onlineStatus", isOnline(server, peer) ? 1 : 0);
            ChatSettingHandlers.addFriendSettings(store, uid, peer, c);
            return c;
        });
        server.handlers.put("/contact/friend/apply", call -> {
            String uid = call.user();
            String peer = call.str("friendUserUid");
            if (store.user(peer) == null || peer.equals(uid)) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such user");
            }
            if (friends(store, uid).contains(new JsonPrimitive(peer))) {
                return false;
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("fromUid", uid);
            apply.addProperty("time", System.currentTimeMillis());
            JsonObject applies = store.table("friendApplies");
            if (!applies.has(peer)) {
                applies.add(peer, new JsonArray());
            }
            applies.getAsJsonArray(peer).add(apply);
            server.push(peer, "friendApply", apply);
            return true;
        });
    }

    private static JsonArray friends(Store store, String uid) {
        JsonElement mine = store.table("friends").get(uid);
        return mine == null ? new JsonArray() : store.list(mine.getAsJsonObject(), "list");
    }

    static boolean isOnline(StubServer server, String uid) {
        return server.links.stream().anyMatch(link -> uid.equals(link.uid));
    }

    /** Tells uid's friends whether uid is online now. */
    static void online(StubServer server, String uid) {
        JsonObject state = new JsonObject();
        state.addProperty("uid", uid);
        state.addProperty("online", isOnline(server, uid));
        // where the user signed in from, as the text {"ip", "area"}
        server.links.stream().filter(link -> uid.equals(link.uid)).findFirst().ifPresent(link -> state.addProperty("ip",
                server.gson.toJson(java.util.Map.of("ip", link.socket.getInetAddress().getHostAddress(), "area", "local"))));
        synchronized (server.store) {
            for (String other : server.store.table("friends").keySet()) {
                if (friends(server.store, other).contains(new JsonPrimitive(uid))) {
                    server.push(other, "online", state);
                }
            }
        }
    }
}
