// Stand-in for the app's server: the account screens (passwords, account closing, privacy, device
// security code, points records, the default translation config).
package stubserver;

import com.google.gson.JsonObject;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class MineHandlers {
    /** The app's package, which LatM binds its key to. */
    static final String APP_PACKAGE = "chat.cekrpqgi.yvaol830c9";
    static final int PASSWORD_WRONG = 44015;
    static final int ACCOUNT_GONE = 44016;

    private MineHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/user/encryptKey", call -> {
            String key = java.util.UUID.randomUUID().toString().replace("-", "");
            store.table("encryptKeys").addProperty(key, call.user());
            return key;
        });
        server.handlers.put("/user/checkPwd", call -> password(store, self(call)).equals(decrypt(store, call, "password")));
        server.handlers.put("/user/setPwd", call -> {
            String password = decrypt(store, call, "password");
            if (password.length() < 6) {
                throw new StubServer.Refused(400, "password too short");
            }
            store.user(self(call)).addProperty("password", password);
            return true;
        });
        server.handlers.put("/user/showOfflineStatus", call -> {
            JsonObject user = store.user(self(call));
            user.addProperty("showOfflineStatus", user.has("showOfflineStatus") && user.get("showOfflineStatus").getAsInt() == 0 ? 1 : 0);
            return true;
        });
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
            throw new StubServer.Refused(400, "unknown encrypt key");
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
            throw new StubServer.Refused(400, "password not readable");
        }
        if (!text.startsWith(key)) {
            throw new StubServer.Refused(400, "password not under the issued key");
        }
        return text.substring(key.length());
    }
}
