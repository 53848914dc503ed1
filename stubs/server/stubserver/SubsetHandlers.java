// Stand-in for the app's server: each user's friend subsets, in order, and which subset each friend
// is in (a friend of no subset is in the user's default one).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class SubsetHandlers {
    private SubsetHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/contact/subset/list", call -> subsets(store, MineHandlers.self(call)));
        server.handlers.put("/contact/subset/add", call -> {
            String name = name(call);
            JsonArray list = subsets(store, MineHandlers.self(call));
            JsonObject subset = new JsonObject();
            subset.addProperty("ugUuid", store.newId());
            subset.addProperty("ugName", name);
            subset.addProperty("ugDefault", 0);
            list.add(subset);
            renumber(list);
            return subset;
        });
        server.handlers.put("/contact/subset/modify", call -> {
            JsonArray list = subsets(store, MineHandlers.self(call));
            JsonObject subset = find(list, call.str("ugUuid"));
            if (call.str("ugName") != null) {
                subset.addProperty("ugName", name(call));
            }
            if (call.str("ugOrder") != null) {
                list.remove(subset);
                list.add(subset);
                int place = Math.max(0, Math.min(list.size() - 1, call.integer("ugOrder", 0)));
                for (int i = list.size() - 1; i > place; i--) {
                    list.set(i, list.get(i - 1));
                }
                list.set(place, subset);
                renumber(list);
            }
            return subset;
        });
        server.handlers.put("/contact/subset/delete", call -> {
            String uid = MineHandlers.self(call);
            JsonArray list = subsets(store, uid);
            JsonObject subset = find(list, call.str("ugUuid"));
            if (subset.get("ugDefault").getAsInt() == 1) {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "the default subset stays");
            }
            list.remove(subset);
            renumber(list);
            JsonObject members = store.table("subsetOf").getAsJsonObject(uid);
            if (members != null) {
                members.entrySet().removeIf(e -> e.getValue().getAsString().equals(subset.get("ugUuid").getAsString()));
            }
            return true;
        });
        server.handlers.put("/contact/subset/updateContact", call -> {
            String uid = MineHandlers.self(call);
            String ugUuid = find(subsets(store, uid), call.str("uguUgUuid")).get("ugUuid").getAsString();
            String friend = call.str("uguUserUid");
            JsonElement mine = store.table("friends").get(uid);
            if (friend == null || mine == null || !store.list(mine.getAsJsonObject(), "list").contains(new JsonPrimitive(friend))) {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "not a friend");
            }
            JsonObject members = store.table("subsetOf");
            if (!members.has(uid)) {
                members.add(uid, new JsonObject());
            }
            members.getAsJsonObject(uid).addProperty(friend, ugUuid);
            return true;
        });
    }

    /** The subset friendUid is in, for uid. */
    static String subsetOf(Store store, String uid, String friendUid) {
        JsonObject members = store.table("subsetOf").getAsJsonObject(uid);
        if (members != null && members.has(friendUid)) {
            return members.get(friendUid).getAsString();
        }
        for (JsonElement subset : subsets(store, uid)) {
            if (subset.getAsJsonObject().get("ugDefault").getAsInt() == 1) {
                return subset.getAsJsonObject().get("ugUuid").getAsString();
            }
        }
        return null;
    }

    /** uid's subsets in order; the default one is made on first use. */
    static JsonArray subsets(Store store, String uid) {
        JsonObject all = store.table("subsets");
        if (!all.has(uid)) {
            JsonObject home = new JsonObject();
            home.addProperty("ugUuid", store.newId());
            home.addProperty("ugName", "");
            home.addProperty("ugOrder", 0);
            home.addProperty("ugDefault", 1);
            JsonArray list = new JsonArray();
            list.add(home);
            all.add(uid, list);
        }
        return all.getAsJsonArray(uid);
    }

    private static String name(StubServer.Call call) {
        String name = call.str("ugName");
        if (name == null || name.trim().isEmpty()) {
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "name missing");
        }
        return name.trim();
    }

    private static JsonObject find(JsonArray list, String ugUuid) {
        for (JsonElement subset : list) {
            if (subset.getAsJsonObject().get("ugUuid").getAsString().equals(ugUuid)) {
                return subset.getAsJsonObject();
            }
        }
        throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such subset");
    }

    private static void renumber(JsonArray list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).getAsJsonObject().addProperty("ugOrder", i);
        }
    }
}
