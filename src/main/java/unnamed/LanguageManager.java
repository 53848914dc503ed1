package unnamed;

import java.util.Locale;

/** The app's language: 0 follows the system, 1 and 2 are Chinese (simplified, traditional), others English. */
public class LanguageManager {
    private static final LanguageManager INSTANCE = new LanguageManager();

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public int getLanguageType() {
        return PreferenceStore.getPreferences().getInt("languageType", 0);
    }

    /** Whether text shown in this language type is Chinese. */
    public static boolean isChinese(int languageType) {
        return languageType == 1 || languageType == 2 || languageType == 0 && "zh".equals(Locale.getDefault().getLanguage());
    }
}
