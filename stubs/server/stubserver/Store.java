// Stand-in for the app's server: its in-memory state, seeded from seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/** Users, groups and any other collection handlers keep, as JSON objects keyed by id. */
public class Store {
    public final JsonObject data;
    private final AtomicLong ids = new AtomicLong(1000);

    Store(JsonObject data) {
        this.data = data;
    }

    static Store seed() {
        return new Store(JsonParser.parseReader(new InputStreamReader(StubServer.resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** A collection of objects keyed by id, made empty when first asked for. */
    public JsonObject table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** A list, made empty when first asked for. */
    public JsonArray list(JsonObject owner, String name) {
        if (!owner.has(name) || !owner.get(name).isJsonArray()) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public JsonObject user(String uid) {
        return uid == null ? null : (JsonObject) table("users").get(uid);
    }

    public JsonObject group(String groupId) {
        return groupId == null ? null : (JsonObject) table("groups").get(groupId);
    }

    public String uidForToken(String token) {
        if (token == null) {
            return null;
        }
        for (java.util.Map.Entry<String, JsonElement> e : table("users").entrySet()) {
            if (token.equals(e.getValue().getAsJsonObject().get("token").getAsString())) {
                return e.getKey();
            }
        }
        return null;
    }
}
