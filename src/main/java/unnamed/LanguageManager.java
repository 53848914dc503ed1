package unnamed;

/** The app language the user picked: 0 follows the device, 1 and 2 are Chinese, any other English. */
public class LanguageManager {
    private static final LanguageManager INSTANCE = new LanguageManager();

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public int getLanguageType() {
        return PreferenceStore.getPreferences().getInt("language_type", 0);
    }
}
