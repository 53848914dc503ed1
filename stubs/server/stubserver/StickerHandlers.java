// Stand-in for the app's server: the sticker mall (packages seeded from stickers.json, their stickers
// featured one by one), the packages each user added and the stickers each user collected.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

final class StickerHandlers {
    private StickerHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        if (!store.data.has("stickerPackages")) {
            JsonArray packages = JsonParser.parseReader(new InputStreamReader(
                    StubServer.resource("stickers.json"), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement p : packages) {
                for (JsonElement s : p.getAsJsonObject().getAsJsonArray("stickers")) {
                    JsonObject sticker = s.getAsJsonObject();
                    sticker.addProperty("contentUrl", server.httpUrl() + "/file/" + sticker.get("id").getAsString());
                    sticker.addProperty("thumbUrl", server.httpUrl() + "/file/" + sticker.get("id").getAsString() + "-thumb");
                }
            }
            store.data.add("stickerPackages", packages);
        }
        server.handlers.put("/stickers/package/mall/list", call -> {
            JsonArray rows = new JsonArray();
            for (JsonElement p : store.data.getAsJsonArray("stickerPackages")) {
                rows.add(describe(store, call.user(), p.getAsJsonObject()));
            }
            return page(rows, call, "rows");
        });
        server.handlers.put("/stickers/featured/list", call -> {
            call.user();
            JsonArray records = new JsonArray();
            for (JsonElement p : store.data.getAsJsonArray("stickerPackages")) {
                records.addAll(p.getAsJsonObject().getAsJsonArray("stickers"));
            }
            return page(records, call, "records");
        });
        server.handlers.put("/stickers/package/detail", call ->
                describe(store, call.user(), find(store, call.str("stickersSetId"), null)));
        server.handlers.put("/stickers/package/detailByStickersId", call ->
                describe(store, call.user(), find(store, null, call.str("stickersId"))));
        server.handlers.put("/stickers/package/used/add", call -> {
            String id = find(store, call.str("stickersSetId"), null).get("id").getAsString();
            JsonArray added = store.list(store.table("stickerPackagesAdded"), call.user());
            if (!added.contains(new JsonPrimitive(id))) {
                added.add(id);
            }
            return id;
        });
        server.handlers.put("/stickers/collect/add", call -> {
            String key = call.str("stickersKey");
            if (key == null || key.isEmpty() || call.str("contentUrl") == null) {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "stickersKey and contentUrl are required");
            }
            JsonArray collected = store.list(store.table("stickersCollected"), call.user());
            for (int i = collected.size() - 1; i >= 0; i--) {
                if (key.equals(collected.get(i).getAsJsonObject().get("stickersKey").getAsString())) {
                    collected.remove(i);
                }
            }
            JsonObject sticker = new JsonObject();
            sticker.addProperty("id", store.newId());
            for (String field : new String[]{"stickersKey", "contentUrl", "thumbUrl", "width", "height", "size"}) {
                sticker.addProperty(field, call.str(field));
            }
            collected.add(sticker);
            return key;
        });
    }

    /** The package with this id, or the one holding the sticker with stickerId; refused when none. */
    static JsonObject find(Store store, String packageId, String stickerId) {
        for (JsonElement p : store.data.getAsJsonArray("stickerPackages")) {
            JsonObject pkg = p.getAsJsonObject();
            if (packageId != null && packageId.equals(pkg.get("id").getAsString())) {
                return pkg;
            }
            for (JsonElement s : pkg.getAsJsonArray("stickers")) {
                if (stickerId != null && stickerId.equals(s.getAsJsonObject().get("id").getAsString())) {
                    return pkg;
                }
            }
        }
        throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "sticker package not found");
    }

    /** The package as the user sees it: its stickers, its cover and whether the user added it. */
    static JsonObject describe(Store store, String uid, JsonObject pkg) {
        JsonObject out = new JsonObject();
        out.add("id", pkg.get("id"));
        out.add("name", pkg.get("name"));
        out.add("description", pkg.get("description"));
        JsonArray stickers = pkg.getAsJsonArray("stickers");
        out.add("thumbUrl", stickers.get(0).getAsJsonObject().get("thumbUrl"));
        out.add("stickersList", stickers);
        out.addProperty("downLoad", store.list(store.table("stickerPackagesAdded"), uid).contains(pkg.get("id")));
        return out;
    }

    /** The items from pageStart (or from pageNumber and pageSize), pageSize of them, under name, with the total. */
    static JsonObject page(JsonArray all, StubServer.Call call, String name) {
        int size = Math.max(1, call.integer("pageSize", 15));
        int start = Math.max(0, call.integer("pageStart", (call.integer("pageNumber", 1) - 1) * size));
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) {
            items.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.add(name, items);
        out.addProperty("total", all.size());
        return out;
    }

    // The chat panel's packages.

    /** The packages the user added (in the order added) and the user's collected stickers, newest first, paged and deleted by id. */
    static void registerChatPanel(StubServer server) {
        Store store = server.store;
        server.handlers.put("/stickers/package/used/list", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : store.list(store.table("stickerPackagesAdded"), call.user())) {
                list.add(describe(store, call.user(), find(store, id.getAsString(), null)));
            }
            return list;
        });
        server.handlers.put("/stickers/collect/list", call -> {
            JsonArray collected = store.list(store.table("stickersCollected"), call.user());
            JsonArray newest = new JsonArray();
            for (int i = collected.size() - 1; i >= 0; i--) {
                newest.add(collected.get(i));
            }
            return page(newest, call, "list").getAsJsonArray("list");
        });
        server.handlers.put("/stickers/collect/delete", call -> {
            JsonArray collected = store.list(store.table("stickersCollected"), call.user());
            JsonArray ids = call.params.get("idList") == null ? new JsonArray() : call.params.get("idList").getAsJsonArray();
            for (int i = collected.size() - 1; i >= 0; i--) {
                if (ids.contains(collected.get(i).getAsJsonObject().get("id"))) {
                    collected.remove(i);
                }
            }
            return String.valueOf(ids.size());
        });
    }
}
