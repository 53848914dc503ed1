/*
 * getGson and toJson both go to JsonUtil.getGson(), so this class holds no Gson setup of its own.
 */
package unnamed;

import com.google.gson.Gson;

/** JsonUtil's Gson under the name some callers use. */
public class GsonHelper {
    private static final GsonHelper INSTANCE = new GsonHelper();

    public static Gson getGson() {
        return JsonUtil.getGson();
    }

    public static GsonHelper getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return JsonUtil.getGson().toJson(value);
    }
}
