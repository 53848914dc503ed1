package unnamed;

import android.content.Context;

/** The user's playback settings, kept in the app's settings store. */
public class PlaySettingUtil {
    /** Whether videos may load over mobile data (key "cellular_play"); off until the user turns it on. */
    public static boolean isCellularPlayEnabled(Context context) {
        return PreferenceStore.getPreferences().getBoolean("cellular_play", false);
    }
}
