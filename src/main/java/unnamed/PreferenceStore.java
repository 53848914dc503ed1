/*
 * Wraps one private SharedPreferences file, "preference_store", looked up from the app context on
 * each call. putString writes through it with apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/** The app's general settings store. */
public class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public static SharedPreferences getPreferences() {
        return Utils.getApp().getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }
}
