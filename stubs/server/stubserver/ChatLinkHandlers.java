// Stand-in for the app's server: the links kept for each chat, in the table "chatLinks" by chat id
// (each {id, tagName, tagIcon, url}); a group's links are listed to its members.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ChatLinkHandlers {
    private ChatLinkHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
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
    }
}
