// Stand-in for the app's server: the account screens (passwords, account closing, privacy, device
// security code, points records (seeded from points.json, newest first), the default translation config).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Registers account handlers on the server's handler map, all working on tables in the shared
 * Store. Point records are seeded once from points.json, and a month's records come back newest
 * first with separate gain and use totals. Checking, setting and checking before closing an
 * account each decrypt a field under a one-time key fetched first from /user/encryptKey; decrypt
 * removes that key, so each key opens one field only. Set, modify and close of the security code
 * share one method whose two flags pick the case. Several handlers go through self, which refuses
 * a userUid that names another user.
 */
final class MineHandlers {
    /** The app's package, which LatM binds its key to. */
    static final String APP_PACKAGE = "chat.cekrpqgi.yvaol830c9";
    static final int PASSWORD_WRONG = 44015;
    static final int ACCOUNT_GONE = 44016;

    private MineHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        if (!store.data.has("pointRecords")) {
            store.data.add("pointRecords", JsonParser.parseReader(new InputStreamReader(
                    StubServer.resource("points.json"), StandardCharsets.UTF_8)));
        }
        server.handlers.put("/signIn/pointRecord", call -> {
            String month = String.format("%04d-%02d-", call.integer("year", 0), call.integer("month", 0));
            JsonArray records = new JsonArray();
            long gain = 0;
            long use = 0;
            JsonArray all = store.table("pointRecords").getAsJsonArray(call.user());
            for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
                JsonObject record = all.get(i).getAsJsonObject();
                if (record.get("createTime").getAsString().startsWith(month)) {
                    long points = record.get("integral").getAsLong();
                    gain += Math.max(0, points);
                    use += Math.max(0, -points);
                    records.add(record);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("gainIntegral", gain);
            answer.addProperty("useIntegral", use);
            answer.add("integralRecordVos", records);
            return answer;
        });
        server.handlers.put("/user/encryptKey", call -> {
            String key = java.util.UUID.randomUUID().toString().replace("-", "");
            store.table("encryptKeys").addProperty(key, call.user());
            return key;
        });
        server.handlers.put("/user/checkPwd", call -> password(store, self(call)).equals(decrypt(store, call, "password")));
        server.handlers.put("/user/setPwd", call -> {
            String password = decrypt(store, call, "password");
            if (password.length() < 6) {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "password too short");
            }
            store.user(self(call)).addProperty("password", password);
            return true;
        });
        server.handlers.put("/translate/default/get", call -> {
            JsonObject config = store.table("translateDefaults").getAsJsonObject(self(call));
            return config == null ? new JsonObject() : config;
        });
        server.handlers.put("/translate/default/upload", call -> {
            String uid = self(call);
            JsonObject config = new JsonObject();
            config.addProperty("id", uid);
            for (String side : new String[] {"send", "receive"}) {
                String channel = call.str(side + "Channel");
                String lang = call.str(side + "TargetLang");
                if (!known(store, channel, lang)) {
                    throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "unknown channel or language: " + channel + " " + lang);
                }
                for (String field : new String[] {"Channel", "ChannelName", "TargetLang", "TargetLangName"}) {
                    config.addProperty(side + field, call.str(side + field) == null ? "" : call.str(side + field));
                }
            }
            store.table("translateDefaults").add(uid, config);
            return java.util.List.of(uid);
        });
        server.handlers.put("/user/close", call -> {
            String uid = call.user();
            JsonObject user = store.user(uid);
            if (user.has("closed") || !user.get("account").getAsString().equals(call.str("loginInfo"))) {
                throw new StubServer.Refused(ACCOUNT_GONE, "no such account");
            }
            if (!password(store, uid).equals(decrypt(store, call, "userPw"))) {
                throw new StubServer.Refused(PASSWORD_WRONG, "wrong password");
            }
            user.addProperty("closed", true);
            // a token nobody holds: the account can't sign in again
            user.addProperty("token", "closed-" + java.util.UUID.randomUUID());
            return true;
        });
        server.handlers.put("/user/pwdExist", call -> {
            JsonObject answer = new JsonObject();
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : store.table("users").entrySet()) {
                if (e.getValue().getAsJsonObject().get("account").getAsString().equals(call.str("loginInfo"))) {
                    answer.addProperty("pwdExit", !password(store, e.getKey()).isEmpty());
                    return answer;
                }
            }
            throw new StubServer.Refused(ACCOUNT_GONE, "no such account");
        });
        server.handlers.put("/user/securityCode/set", call -> securityCode(store, call, false, true));
        server.handlers.put("/user/securityCode/modify", call -> securityCode(store, call, true, true));
        server.handlers.put("/user/securityCode/close", call -> securityCode(store, call, true, false));
        server.handlers.put("/user/showOfflineStatus", call -> {
            JsonObject user = store.user(self(call));
            user.addProperty("showOfflineStatus", user.has("showOfflineStatus") && user.get("showOfflineStatus").getAsInt() == 0 ? 1 : 0);
            return true;
        });
    }

    /**
     * Sets (no code yet), changes or closes the caller's device security code; changing and closing
     * need the current code as oldCode. A code is 6 digits.
     */
    static boolean securityCode(Store store, StubServer.Call call, boolean needsOld, boolean setsNew) {
        JsonObject user = store.user(call.user());
        String held = user.has("securityCode") ? user.get("securityCode").getAsString() : "";
        if (needsOld ? held.isEmpty() || !held.equals(call.str("oldCode")) : !held.isEmpty()) {
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, needsOld ? "wrong security code" : "a security code is set already");
        }
        String code = setsNew ? String.valueOf(call.str("securityCode")) : "";
        if (setsNew && !code.matches("\\d{6}")) {
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "a security code has 6 digits");
        }
        user.addProperty("securityCode", code);
        return true;
    }

    /** An empty channel, or a channel of the list with an empty language or one of its languages. */
    static boolean known(Store store, String channel, String lang) {
        if (channel == null || channel.isEmpty()) {
            return lang == null || lang.isEmpty();
        }
        for (com.google.gson.JsonElement c : store.data.getAsJsonArray("translateChannels")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(channel)) {
                return lang == null || lang.isEmpty() || c.getAsJsonObject().get("lang_table").toString().contains("\"slug\":\"" + lang + "\"");
            }
        }
        return false;
    }

    /** The signed-in user; a userUid param naming someone else is refused. */
    static String self(StubServer.Call call) {
        String uid = call.user();
        String named = call.str("userUid");
        if (named != null && !named.isEmpty() && !named.equals(uid)) {
            throw new StubServer.Refused(403, "not your account");
        }
        return uid;
    }

    static String password(Store store, String uid) {
        JsonObject user = store.user(uid);
        return user.has("password") ? user.get("password").getAsString() : "";
    }

    /**
     * Opens the LatM text in param (AES-GCM under the SHA-256 of the app package, IV first), which
     * must start with the one-time key of param encryptKey, issued to this user; the key is used up.
     */
    static String decrypt(Store store, StubServer.Call call, String param) {
        String key = call.str("encryptKey");
        JsonObject keys = store.table("encryptKeys");
        if (key == null || !keys.has(key) || !keys.get(key).getAsString().equals(call.user())) {
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "unknown encrypt key");
        }
        keys.remove(key);
        String text;
        try {
            ByteBuffer sealed = ByteBuffer.wrap(Base64.getDecoder().decode(String.valueOf(call.str(param))));
            byte[] iv = new byte[12];
            sealed.get(iv);
            byte[] body = new byte[sealed.remaining()];
            sealed.get(body);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(APP_PACKAGE.getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, iv));
            text = new String(cipher.doFinal(body), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | java.nio.BufferUnderflowException e) {
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "password not readable");
        }
        if (!text.startsWith(key)) {
            throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "password not under the issued key");
        }
        return text.substring(key.length());
    }
}
