// Stand-in for the app's server: pinned ("up-top") messages of a group, kept per group in the table
// "upTops": pins for everyone ("all", set and cleared by the owner and admins) and each member's own
// pins ("mine" by uid). A message's state for a member is 1 (pinned for all) + 2 (pinned for me).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UpTopHandlers {
    /** How many of the newest pins the chat's pinned bar gets. */
    static final int FLOAT_COUNT = 10;

    private UpTopHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/group/upTop/state", call -> {
            String groupId = call.str("groupId");
            MessageHandlers.members(store, groupId, call.user());
            JsonObject result = new JsonObject();
            result.addProperty("type", state(store, groupId, call.user(), call.str("msgId")));
            return result;
        });
        server.handlers.put("/group/upTop/list", call -> pinned(store, call, Integer.MAX_VALUE));
        server.handlers.put("/group/upTop/floatList", call -> pinned(store, call, FLOAT_COUNT));
        server.handlers.put("/group/upTop/set", call -> {
            String uid = call.user();
            String groupId = call.str("groupId");
            MessageHandlers.members(store, groupId, uid);
            String sMsgId = call.str("smsgId");
            JsonElement msg = store.table("messages").get(String.valueOf(sMsgId));
            if (msg == null || msg.getAsJsonObject().get("chatType").getAsInt() != 1
                    || !groupId.equals(msg.getAsJsonObject().get("targetId").getAsString())) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such message in the group");
            }
            int status = call.integer("msgStatus", 0);
            boolean forAll = status == 1 || status == 3;
            if (forAll && GroupHandlers.role(store.group(groupId), uid) == 0) {
                throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "only the owner and admins pin for everyone");
            }
            JsonArray pins = forAll ? pins(store, groupId, "all") : pins(store, groupId, "mine", uid);
            int at = indexOf(pins, sMsgId);
            if (status == 1 || status == 2) {
                if (at >= 0) {
                    throw new StubServer.Refused(CallHandlers.WRONG_STATE, "already pinned");
                }
                JsonObject pin = new JsonObject();
                pin.addProperty("sMsgId", sMsgId);
                pin.addProperty("time", System.nanoTime());
                pins.add(pin);
            } else if (status == 3 || status == 4) {
                if (at < 0) {
                    throw new StubServer.Refused(CallHandlers.WRONG_STATE, "not pinned");
                }
                pins.remove(at);
            } else {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "no such pin status");
            }
            JsonObject result = new JsonObject();
            result.addProperty("type", state(store, groupId, uid, sMsgId));
            return result;
        });
    }

    /** The messages pinned for all or for the caller, by pin time, the newest count of them. */
    private static List<JsonObject> pinned(Store store, StubServer.Call call, int count) {
        String uid = call.user();
        String groupId = call.str("groupId");
        MessageHandlers.members(store, groupId, uid);
        Map<String, Long> firstPinned = new LinkedHashMap<>();
        List<JsonElement> all = new ArrayList<>();
        pins(store, groupId, "all").forEach(all::add);
        pins(store, groupId, "mine", uid).forEach(all::add);
        all.sort((a, b) -> Long.compare(a.getAsJsonObject().get("time").getAsLong(), b.getAsJsonObject().get("time").getAsLong()));
        for (JsonElement pin : all) {
            firstPinned.putIfAbsent(pin.getAsJsonObject().get("sMsgId").getAsString(), pin.getAsJsonObject().get("time").getAsLong());
        }
        List<JsonObject> list = new ArrayList<>();
        for (String sMsgId : firstPinned.keySet()) {
            JsonObject model = store.table("messages").getAsJsonObject(sMsgId).deepCopy();
            model.remove("readBy");
            model.addProperty("upTopStatus", state(store, groupId, uid, sMsgId));
            list.add(model);
        }
        return list.subList(Math.max(0, list.size() - count), list.size());
    }

    private static int state(Store store, String groupId, String uid, String sMsgId) {
        return (indexOf(pins(store, groupId, "all"), sMsgId) >= 0 ? 1 : 0)
                + (indexOf(pins(store, groupId, "mine", uid), sMsgId) >= 0 ? 2 : 0);
    }

    /** The group's pin list at the path, made empty when first asked for. */
    private static JsonArray pins(Store store, String groupId, String... path) {
        JsonObject at = store.table("upTops");
        if (!at.has(groupId)) {
            at.add(groupId, new JsonObject());
        }
        at = at.getAsJsonObject(groupId);
        for (int i = 0; i < path.length - 1; i++) {
            if (!at.has(path[i])) {
                at.add(path[i], new JsonObject());
            }
            at = at.getAsJsonObject(path[i]);
        }
        return store.list(at, path[path.length - 1]);
    }

    private static int indexOf(JsonArray pins, String sMsgId) {
        for (int i = 0; i < pins.size(); i++) {
            if (pins.get(i).getAsJsonObject().get("sMsgId").getAsString().equals(sMsgId)) {
                return i;
            }
        }
        return -1;
    }
}
