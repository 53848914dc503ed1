package unnamed;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/** Decrypts a file FileEncryption recognises. */
public class FileDecryptor {
    /**
     * Writes the plain file beside the encrypted one (its name with "dec_" before it), deletes the
     * encrypted one, and returns the plain file's path; throws when the file does not decrypt.
     */
    public static String decrypt(String encryptedPath) throws IOException {
        File encrypted = new File(encryptedPath);
        byte[] all = Files.readAllBytes(encrypted.toPath());
        int start = FileEncryption.MAGIC.length;
        if (all.length < start + FileEncryption.IV_LENGTH || !FileEncryption.isEncrypted(encryptedPath)) {
            throw new IOException("not an encrypted file: " + encryptedPath);
        }
        byte[] plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, FileEncryption.key(Utils.getApp()),
                    new GCMParameterSpec(128, Arrays.copyOfRange(all, start, start + FileEncryption.IV_LENGTH)));
            plain = cipher.doFinal(all, start + FileEncryption.IV_LENGTH, all.length - start - FileEncryption.IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IOException("file does not decrypt: " + encryptedPath, e);
        }
        File out = new File(encrypted.getParentFile(), "dec_" + encrypted.getName());
        Files.write(out.toPath(), plain);
        Files.delete(encrypted.toPath());
        return out.getPath();
    }
}
