// Stand-in for the app's server: call signalling. A one-to-one call (table "calls") goes requested ->
// accepted -> confirmed, or discarded by either side; a group call (table "groupCalls") holds who is
// in it and who is rung, and ends when the last one in it leaves. Each step is pushed ("phoneCall",
// "groupCall") to the other side's links.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CallHandlers {
    static final int BAD_REQUEST = 400;
    static final int WRONG_STATE = 409;

    private CallHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/phone/requestCall", call -> {
            String from = call.user();
            String to = call.str("to_id");
            if (store.user(to) == null || to.equals(from)) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such user to call");
            }
            JsonObject c = new JsonObject();
            c.addProperty("hash", "p" + store.newId());
            c.addProperty("mode", call.integer("mode", 0));
            c.addProperty("from_id", from);
            c.addProperty("to_id", to);
            c.addProperty("state", "requested");
            store.table("calls").add(c.get("hash").getAsString(), c);
            server.push(to, "phoneCall", c);
            return c;
        });
        server.handlers.put("/phone/acceptCall", call -> step(server, call, "to_id", "requested", "accepted"));
        server.handlers.put("/phone/confirmCall", call -> step(server, call, "from_id", "accepted", "confirmed"));
        server.handlers.put("/phone/discardCall", call -> {
            JsonObject c = phoneCall(store, call);
            if ("discarded".equals(c.get("state").getAsString())) {
                throw new StubServer.Refused(WRONG_STATE, "call already ended");
            }
            c.addProperty("state", "discarded");
            c.addProperty("reason", call.str("reason"));
            server.push(other(c, call.user()), "phoneCall", c);
            return c;
        });

        server.handlers.put("/phone/group/request", call -> {
            String uid = call.user();
            String chatId = call.str("chatId");
            JsonArray members = MessageHandlers.members(store, chatId, uid);
            for (Map.Entry<String, JsonElement> e : store.table("groupCalls").entrySet()) {
                JsonObject held = e.getValue().getAsJsonObject();
                if (held.get("chatId").getAsString().equals(chatId) && held.get("status").getAsInt() == 1) {
                    throw new StubServer.Refused(WRONG_STATE, "the group already has a call");
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("hash", "g" + store.newId());
            c.addProperty("chatId", chatId);
            c.addProperty("mode", call.integer("mode", 0));
            c.addProperty("status", 1);
            c.addProperty("initiatorId", uid);
            store.list(c, "participantDTOs").add(member(store, uid));
            store.list(c, "invitedDTOs");
            store.table("groupCalls").add(c.get("hash").getAsString(), c);
            invite(server, c, members, ids(call, "to_id"), uid);
            notifyGroup(server, call, c, 504);
            return c;
        });
        server.handlers.put("/phone/group/join", call -> {
            JsonObject c = groupCall(store, call);
            MessageHandlers.members(store, c.get("chatId").getAsString(), call.user());
            return enter(server, call, c);
        });
        server.handlers.put("/phone/group/accept", call -> {
            JsonObject c = groupCall(store, call);
            if (indexOf(c.getAsJsonArray("invitedDTOs"), call.user()) < 0) {
                throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "not invited to the call");
            }
            return enter(server, call, c);
        });
        server.handlers.put("/phone/group/discard", call -> {
            JsonObject c = groupCall(store, call);
            String uid = call.user();
            int in = indexOf(c.getAsJsonArray("participantDTOs"), uid);
            int rung = indexOf(c.getAsJsonArray("invitedDTOs"), uid);
            if (in < 0 && rung < 0) {
                throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "not in the call");
            }
            if (in >= 0) {
                c.getAsJsonArray("participantDTOs").remove(in);
            } else {
                c.getAsJsonArray("invitedDTOs").remove(rung);
            }
            if (c.getAsJsonArray("participantDTOs").isEmpty()) {
                c.addProperty("status", 11);
                notifyGroup(server, call, c, 5041);
            } else if (in >= 0) {
                notifyGroup(server, call, c, 5043);
            }
            c.addProperty("reason", call.str("reason"));
            pushToAll(server, c, uid);
            return c;
        });
        server.handlers.put("/phone/group/invite", call -> {
            JsonObject c = groupCall(store, call);
            String uid = call.user();
            if (indexOf(c.getAsJsonArray("participantDTOs"), uid) < 0) {
                throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "not in the call");
            }
            invite(server, c, MessageHandlers.members(store, c.get("chatId").getAsString(), uid), ids(call, "user_id"), uid);
            return c;
        });
    }

    /** Tells the group's members that its call started (504), ended (5041), or that the caller joined (5042) or left (5043) it, as a system message not shown as a row. */
    private static void notifyGroup(StubServer server, StubServer.Call call, JsonObject c, int displayType) {
        JsonObject content = new JsonObject();
        content.addProperty("needDisplay", false);
        content.add("extraGroupCall", c.deepCopy());
        MessageHandlers.sendSystem(server, call, c.get("chatId").getAsString(), displayType, content);
    }

    private static JsonObject phoneCall(Store store, StubServer.Call call) {
        JsonElement c = store.table("calls").get(String.valueOf(call.str("hash")));
        if (c == null) {
            throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such call");
        }
        String uid = call.user();
        JsonObject held = c.getAsJsonObject();
        if (!uid.equals(held.get("from_id").getAsString()) && !uid.equals(held.get("to_id").getAsString())) {
            throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "not a party to the call");
        }
        return held;
    }

    /** The one-to-one step the party named by side takes from state from to state to. */
    private static JsonObject step(StubServer server, StubServer.Call call, String side, String from, String to) {
        JsonObject c = phoneCall(server.store, call);
        if (!call.user().equals(c.get(side).getAsString())) {
            throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "the other side takes this step");
        }
        if (!from.equals(c.get("state").getAsString())) {
            throw new StubServer.Refused(WRONG_STATE, "the call is " + c.get("state").getAsString());
        }
        c.addProperty("state", to);
        server.push(other(c, call.user()), "phoneCall", c);
        return c;
    }

    private static String other(JsonObject c, String uid) {
        return uid.equals(c.get("from_id").getAsString()) ? c.get("to_id").getAsString() : c.get("from_id").getAsString();
    }

    private static JsonObject groupCall(Store store, StubServer.Call call) {
        JsonElement c = store.table("groupCalls").get(String.valueOf(call.str("hash")));
        if (c == null) {
            throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such call");
        }
        if (c.getAsJsonObject().get("status").getAsInt() != 1) {
            throw new StubServer.Refused(WRONG_STATE, "the call has ended");
        }
        return c.getAsJsonObject();
    }

    private static JsonObject enter(StubServer server, StubServer.Call call, JsonObject c) {
        String uid = call.user();
        int rung = indexOf(c.getAsJsonArray("invitedDTOs"), uid);
        if (rung >= 0) {
            c.getAsJsonArray("invitedDTOs").remove(rung);
        }
        if (indexOf(c.getAsJsonArray("participantDTOs"), uid) < 0) {
            c.getAsJsonArray("participantDTOs").add(member(server.store, uid));
            notifyGroup(server, call, c, 5042);
        }
        pushToAll(server, c, uid);
        return c;
    }

    /** Rings the group members among ids who are neither in the call nor rung yet; others are refused. */
    private static void invite(StubServer server, JsonObject c, JsonArray members, List<String> ids, String by) {
        for (String id : ids) {
            if (!members.contains(new JsonPrimitive(id))) {
                throw new StubServer.Refused(BAD_REQUEST, id + " is not in the group");
            }
        }
        for (String id : ids) {
            if (!id.equals(by) && indexOf(c.getAsJsonArray("participantDTOs"), id) < 0 && indexOf(c.getAsJsonArray("invitedDTOs"), id) < 0) {
                c.getAsJsonArray("invitedDTOs").add(member(server.store, id));
                server.push(id, "groupCall", c);
            }
        }
    }

    private static void pushToAll(StubServer server, JsonObject c, String except) {
        for (String key : new String[] {"participantDTOs", "invitedDTOs"}) {
            for (JsonElement m : c.getAsJsonArray(key)) {
                String id = m.getAsJsonObject().get("id").getAsString();
                if (!id.equals(except)) {
                    server.push(id, "groupCall", c);
                }
            }
        }
    }

    private static List<String> ids(StubServer.Call call, String name) {
        List<String> ids = new ArrayList<>();
        JsonElement list = call.params.get(name);
        if (list != null && list.isJsonPrimitive()) {
            // a form body carries a list as its JSON text
            list = JsonParser.parseString(list.getAsString());
        }
        if (list != null && list.isJsonArray()) {
            list.getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
        }
        return ids;
    }

    private static int indexOf(JsonArray people, String uid) {
        for (int i = 0; i < people.size(); i++) {
            if (uid.equals(people.get(i).getAsJsonObject().get("id").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject member(Store store, String uid) {
        JsonObject user = store.user(uid);
        JsonObject m = new JsonObject();
        m.addProperty("id", uid);
        m.addProperty("name", user.get("nickname").getAsString());
        m.addProperty("avatar", user.get("avatar").getAsString());
        return m;
    }
}
