// Stand-in for com.doo.lat.LatM, the password encryption library: AES-256-GCM under a key bound to the app.
package com.doo.lat;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ep encrypts text (callers pass the server's one-time key followed by the password) with
 * AES/GCM/NoPadding, 128-bit tag. The key is the SHA-256 of the app's package name; the result is
 * Base64 of a random 12-byte IV followed by the ciphertext. The server decrypts it the same way,
 * checks that the text starts with the key it issued, and reads the password after it.
 */
public final class LatM {
    private static final LatM INSTANCE = new LatM();
    private final SecureRandom random = new SecureRandom();

    private LatM() {
    }

    public static LatM getInstance() {
        return INSTANCE;
    }

    public String ep(Context context, String text) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
