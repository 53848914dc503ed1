// Stand-in for the app's server: what the chat list shows beside the messages: the links kept for
// each chat (table "chatLinks" by chat id, each {id, tagName, tagIcon, url}; a group's listed to its
// members) and the group activity levels (seeded from levels.json, highest first).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class ChatListHandlers {
    private ChatListHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        if (!store.data.has("activeLevels")) {
            store.data.add("activeLevels", JsonParser.parseReader(new InputStreamReader(
                    StubServer.resource("levels.json"), StandardCharsets.UTF_8)));
        }
        server.handlers.put("/chat/link/list", call -> {
            String chatId = call.str("chatId");
            if (store.group(chatId) != null) {
                MessageHandlers.members(store, chatId, call.user());
            } else if (store.user(chatId) == null) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such chat");
            }
            JsonObject links = store.table("chatLinks");
            return links.has(chatId) ? links.getAsJsonArray(chatId) : new JsonArray();
        });
        server.handlers.put("/group/activeConfig", call -> {
            call.user();
            List<JsonObject> levels = new ArrayList<>();
            store.data.getAsJsonArray("activeLevels").forEach(level -> levels.add(level.getAsJsonObject()));
            levels.sort((a, b) -> Long.compare(b.get("minScore").getAsLong(), a.get("minScore").getAsLong()));
            JsonObject result = new JsonObject();
            result.add("levels", server.gson.toJsonTree(levels));
            return result;
        });
    }
}
