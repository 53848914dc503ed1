// Stand-in for the app's server: broadcasts ("group send"). A label (table "groupSendLabels") is a
// user's named set of friends and groups; a broadcast (table "groupSendTasks") sends one message
// to a label: each friend and group the sender has gets it as a chat message (through
// /message/send), the others and those /message/send refuses (a group where the sender is muted)
// are kept as its failed recipients.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class GroupSendHandlers {
    static final int EMPTY = 400;

    private GroupSendHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/groupSend/label/create", call -> {
            JsonArray users = list(call, "userUidList");
            JsonArray groups = list(call, "groupUidList");
            if (users.isEmpty() && groups.isEmpty()) {
                throw new StubServer.Refused(EMPTY, "a label needs members");
            }
            JsonObject label = new JsonObject();
            String id = store.newId();
            label.addProperty("labelId", id);
            label.addProperty("owner", call.user());
            label.addProperty("label", call.str("label") == null ? "" : call.str("label"));
            label.add("userUidList", users);
            label.add("groupUidList", groups);
            store.table("groupSendLabels").add(id, label);
            return id;
        });
        server.handlers.put("/groupSend/send", call -> send(server, call));
        server.handlers.put("/groupSend/messages", call -> {
            String uid = call.user();
            List<JsonObject> mine = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("groupSendTasks").entrySet()) {
                JsonObject task = e.getValue().getAsJsonObject();
                if (uid.equals(task.get("owner").getAsString())) {
                    mine.add(record(store, task));
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
            List<JsonObject> page = page(mine, call);
            // a page reads oldest to newest, as the list shows it
            Collections.reverse(page);
            return result(mine.size(), page);
        });
        server.handlers.put("/groupSend/members", call -> result(task(store, call).getAsJsonArray("members"), call));
        server.handlers.put("/groupSend/errorMembers", call -> result(task(store, call).getAsJsonArray("errors"), call));
        server.handlers.put("/groupSend/delete", call -> {
            JsonElement task = store.table("groupSendTasks").get(String.valueOf(call.str("taskId")));
            if (task == null || !call.user().equals(task.getAsJsonObject().get("owner").getAsString())) {
                return false;
            }
            store.table("groupSendTasks").remove(call.str("taskId"));
            return true;
        });
    }

    private static String send(StubServer server, StubServer.Call call) {
        Store store = server.store;
        String uid = call.user();
        JsonElement found = store.table("groupSendLabels").get(String.valueOf(call.str("labelId")));
        if (found == null || !uid.equals(found.getAsJsonObject().get("owner").getAsString())) {
            throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such label");
        }
        JsonObject label = found.getAsJsonObject();
        String body = call.str("body");
        if (body == null || body.isEmpty()) {
            throw new StubServer.Refused(EMPTY, "nothing to send");
        }
        JsonElement friends = store.table("friends").get(uid);
        JsonArray myFriends = friends == null ? new JsonArray() : store.list(friends.getAsJsonObject(), "list");
        JsonArray members = new JsonArray();
        JsonArray errors = new JsonArray();
        String mtype = String.valueOf(call.integer("mtype", 0));
        for (JsonElement friend : label.getAsJsonArray("userUidList")) {
            boolean reached = myFriends.contains(friend)
                    && deliver(server, call, uid, "0", friend.getAsString(), mtype, body);
            (reached ? members : errors).add(recipient(0, friend.getAsString(), reached));
        }
        for (JsonElement groupId : label.getAsJsonArray("groupUidList")) {
            JsonObject group = store.group(groupId.getAsString());
            boolean reached = group != null && store.list(group, "members").contains(new JsonPrimitive(uid))
                    && deliver(server, call, uid, "1", groupId.getAsString(), mtype, body);
            (reached ? members : errors).add(recipient(1, groupId.getAsString(), reached));
        }
        JsonObject task = new JsonObject();
        String id = store.newId();
        task.addProperty("id", id);
        task.addProperty("labelId", label.get("labelId").getAsString());
        task.addProperty("owner", uid);
        task.addProperty("mtype", Integer.parseInt(mtype));
        task.addProperty("body", body);
        task.addProperty("createTime", System.currentTimeMillis());
        task.add("members", members);
        task.add("errors", errors);
        store.table("groupSendTasks").add(id, task);
        return id;
    }

    /** Sends the broadcast's message to one chat as the sender would; false when it is refused. */
    private static boolean deliver(StubServer server, StubServer.Call call, String uid, String chatType, String targetId, String mtype, String body) {
        JsonObject params = new JsonObject();
        params.addProperty("fp", UUID.randomUUID().toString());
        params.addProperty("chatType", chatType);
        params.addProperty("targetId", targetId);
        params.addProperty("messageType", mtype);
        params.addProperty("content", body);
        JsonObject reply = server.dispatch(new StubServer.Call("/message/send", params, new JsonObject(), null, uid));
        return reply.get("code").getAsInt() == StubServer.OK;
    }

    private static JsonObject recipient(int chatType, String uid, boolean reached) {
        JsonObject r = new JsonObject();
        r.addProperty("chatType", chatType);
        r.addProperty(reached ? "memberUid" : "errorUserUid", uid);
        return r;
    }

    private static JsonObject record(Store store, JsonObject task) {
        JsonObject label = store.table("groupSendLabels").getAsJsonObject(task.get("labelId").getAsString());
        JsonObject r = new JsonObject();
        r.addProperty("id", task.get("id").getAsLong());
        r.addProperty("labelId", task.get("labelId").getAsLong());
        r.add("label", label.get("label"));
        r.add("userUidList", label.get("userUidList"));
        r.add("groupUidList", label.get("groupUidList"));
        r.add("mtype", task.get("mtype"));
        r.add("body", task.get("body"));
        r.add("createTime", task.get("createTime"));
        r.addProperty("memberCount", task.getAsJsonArray("members").size() + task.getAsJsonArray("errors").size());
        r.addProperty("errorCount", task.getAsJsonArray("errors").size());
        return r;
    }

    /** The caller's task named by taskId (and labelId, when given). */
    private static JsonObject task(Store store, StubServer.Call call) {
        JsonElement found = store.table("groupSendTasks").get(String.valueOf(call.str("taskId")));
        JsonObject task = found == null ? null : found.getAsJsonObject();
        String labelId = call.str("labelId");
        if (task == null || !call.user().equals(task.get("owner").getAsString())
                || labelId != null && !labelId.equals(task.get("labelId").getAsString())) {
            throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such broadcast");
        }
        return task;
    }

    private static JsonObject result(JsonArray all, StubServer.Call call) {
        List<JsonObject> rows = new ArrayList<>();
        all.forEach(e -> rows.add(e.getAsJsonObject()));
        return result(rows.size(), page(rows, call));
    }

    private static JsonObject result(int total, List<JsonObject> rows) {
        JsonObject result = new JsonObject();
        result.addProperty("total", total);
        JsonArray records = new JsonArray();
        rows.forEach(records::add);
        result.add("records", records);
        return result;
    }

    /** The page pageNumber (from 1) of pageSize rows. */
    private static List<JsonObject> page(List<JsonObject> rows, StubServer.Call call) {
        int size = Math.max(1, call.integer("pageSize", 15));
        int from = Math.max(0, (call.integer("pageNumber", 1) - 1) * size);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    /** A list param, sent as a JSON array or as its text. */
    private static JsonArray list(StubServer.Call call, String name) {
        JsonElement e = call.params.get(name);
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        return e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
    }
}
