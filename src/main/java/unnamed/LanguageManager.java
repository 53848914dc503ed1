package unnamed;

import java.util.Locale;

/** The app language the user picked: 0 follows the device, 1 and 2 are Chinese, any other English. */
public class LanguageManager {
    private static final LanguageManager INSTANCE = new LanguageManager();

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public int getLanguageType() {
        return PreferenceStore.getPreferences().getInt("language_type", 0);
    }

    /** Whether text shown in this language type is Chinese. */
    public static boolean isChinese(int languageType) {
        return languageType == 1 || languageType == 2 || languageType == 0 && "zh".equals(Locale.getDefault().getLanguage());
    }
}
