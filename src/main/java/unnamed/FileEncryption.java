package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

/**
 * Files kept encrypted on the server: the bytes "PSENC1", a 12-byte IV, then the file under
 * AES-256-GCM (128-bit tag) with the key bound to the app (the SHA-256 of its package name, as LatM).
 */
public class FileEncryption {
    static final byte[] MAGIC = "PSENC1".getBytes(StandardCharsets.US_ASCII);
    static final int IV_LENGTH = 12;

    /** Whether the file at path starts as an encrypted file does. */
    public static boolean isEncrypted(String path) {
        if (path == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            return Arrays.equals(MAGIC, in.readNBytes(MAGIC.length));
        } catch (IOException e) {
            return false;
        }
    }

    static SecretKeySpec key(Context context) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
