/*
 * One shared Gson, reached statically through getGson or through the singleton's toJson.
 */
package unnamed;

import com.google.gson.Gson;

/** The app's one Gson. */
public class JsonUtil {
    private static final Gson GSON = new Gson();
    private static final JsonUtil INSTANCE = new JsonUtil();

    public static Gson getGson() {
        return GSON;
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return GSON.toJson(value);
    }
}
