// Stand-in for the app's server: the caller's friends, from the table "friends" (uid -> list of uids)
// and the users' records.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class ContactHandlers {
    private ContactHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/contact/friends", call -> {
            List<JsonObject> list = new ArrayList<>();
            JsonElement mine = store.table("friends").get(call.user());
            if (mine != null) {
                for (JsonElement uid : store.list(mine.getAsJsonObject(), "list")) {
                    JsonObject user = store.user(uid.getAsString());
                    JsonObject friend = new JsonObject();
                    friend.addProperty("friendUserUID", uid.getAsString());
                    friend.addProperty("userName", user.get("account").getAsString());
                    friend.addProperty("nickname", user.get("nickname").getAsString());
                    friend.addProperty("avatar", user.get("avatar").getAsString());
                    friend.addProperty("onlineStatus", ChatHandlers.isOnline(server, uid.getAsString()) ? 1 : 0);
                    friend.addProperty("ugUuid", SubsetHandlers.subsetOf(store, call.user(), uid.getAsString()));
                    list.add(friend);
                }
            }
            return list;
        });
    }
}
