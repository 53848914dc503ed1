/*
 * Stores one hash per user in the private "pattern_lock" preferences, keyed by the uid's text. A
 * check hashes the drawn pattern again with the same uid and compares it with the stored value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.Utils;

/** Each user's unlock pattern (cells 0-8 in the order drawn), kept on this device as a SHA-256 hash. */
public class PatternLockHelper {
    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("pattern_lock", Context.MODE_PRIVATE);
    }

    private static String hash(String uid, String pattern) {
        // Mixing in the uid gives two users with the same pattern different hashes.
        return EncryptUtils.encryptSHA256ToString(uid + ":" + pattern);
    }

    public static boolean hasPattern(String uid) {
        // String.valueOf makes a null uid the key "null", the same key the other methods use.
        return prefs().contains(String.valueOf(uid));
    }

    public static void setPattern(String uid, String pattern) {
        prefs().edit().putString(String.valueOf(uid), hash(uid, pattern)).apply();
    }

    public static boolean checkPattern(String uid, String pattern) {
        // With no stored value getString gives null, so equals is false and a user with no pattern
        // never passes.
        return hash(uid, pattern).equals(prefs().getString(String.valueOf(uid), null));
    }

    public static void clearPattern(String uid) {
        prefs().edit().remove(String.valueOf(uid)).apply();
    }
}
