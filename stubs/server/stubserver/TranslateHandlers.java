// Stand-in for the app's server: translation channels with their languages (seeded from
// translate.json) and each user's uploaded per-chat translation settings.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class TranslateHandlers {
    /** The per-chat settings fields a client uploads. */
    static final String[] CONFIG_FIELDS = {"channel", "channelName", "targetLang", "targetLangName", "translateSwitch",
            "receiveChannel", "receiveChannelName", "receiveTargetLang", "receiveTargetLangName", "receiveTranslateSwitch"};

    private TranslateHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        if (!store.data.has("translateChannels")) {
            store.data.add("translateChannels", JsonParser.parseReader(new InputStreamReader(
                    StubServer.resource("translate.json"), StandardCharsets.UTF_8)));
        }
        server.handlers.put("/translate/channel/list", call -> {
            call.user();
            return store.data.getAsJsonArray("translateChannels");
        });
        server.handlers.put("/translate/config/upload", call -> upload(store, call));
    }

    /** Keeps the settings of one chat (level 1, dialogId) of the caller, under one id; answers that id. */
    static Object upload(Store store, StubServer.Call call) {
        String uid = call.user();
        String dialogId = call.str("dialogId");
        if (dialogId == null || dialogId.isEmpty()) {
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "dialogId is required");
        }
        JsonObject configs = store.table("translateConfigs");
        String key = uid + ":" + call.integer("level", 1) + ":" + dialogId;
        JsonObject config = configs.has(key) ? configs.getAsJsonObject(key) : new JsonObject();
        if (!config.has("id")) {
            config.addProperty("id", store.newId());
        }
        config.addProperty("userUid", uid);
        config.addProperty("dialogId", dialogId);
        config.addProperty("level", call.integer("level", 1));
        for (String field : CONFIG_FIELDS) {
            config.addProperty(field, call.str(field) == null ? "" : call.str(field));
        }
        configs.add(key, config);
        return List.of(config.get("id").getAsString());
    }

    // ---- Machine translation of group notices ----

    /** The code for a text too long to translate. */
    static final int TOO_LONG = 40422;

    /**
     * /translate/to: a stand-in for the translation service, not a translation: the text marked
     * with the target language ("[fr] text"). Refused for a language the channel does not offer,
     * and (40422) for a text over 1000 characters.
     */
    static void registerTranslateTo(StubServer server) {
        server.handlers.put("/translate/to", call -> {
            call.user();
            String content = call.str("content") == null ? "" : call.str("content");
            if (content.length() > 1000) {
                throw new StubServer.Refused(TOO_LONG, "too many characters to translate");
            }
            String to = call.str("to");
            for (com.google.gson.JsonElement channel : server.store.data.getAsJsonArray("translateChannels")) {
                JsonObject c = channel.getAsJsonObject();
                if (c.get("id").getAsString().equals(call.str("channelCode"))) {
                    for (com.google.gson.JsonElement lang : c.getAsJsonArray("lang_table")) {
                        if (lang.getAsJsonObject().get("slug").getAsString().equals(to)) {
                            return "[" + to + "] " + content;
                        }
                    }
                }
            }
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "the channel does not translate into " + to);
        });
    }
}
