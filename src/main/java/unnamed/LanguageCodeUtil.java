package unnamed;

import java.util.Locale;

/**
 * The translation language code ("slug") for a device locale: the language's own code, with the
 * region or script where the translation channels tell variants apart (Chinese, Portuguese).
 */
public class LanguageCodeUtil {
    /** The slug for a locale's country and language ("CN", "zh" gives "zh"); "" for no language. */
    public static String getSlug(String country, String language) {
        if (language == null || language.isEmpty()) {
            return "";
        }
        String lang = language.toLowerCase(Locale.ROOT);
        if ("zh".equals(lang)) {
            return "TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country) ? "zh-TW" : "zh";
        }
        if ("pt".equals(lang)) {
            return "BR".equalsIgnoreCase(country) ? "pt-BR" : "pt";
        }
        if ("in".equals(lang)) {
            return "id";
        }
        if ("iw".equals(lang)) {
            return "he";
        }
        return lang;
    }

    /** The slug for a language tag's start ("zh-Hant" gives "zh-TW", "zh-Hans" and "zh-CN" give "zh"). */
    public static String getSlugFromTag(String tag) {
        Locale locale = Locale.forLanguageTag(tag);
        if ("zh".equals(locale.getLanguage()) && "Hant".equals(locale.getScript())) {
            return "zh-TW";
        }
        return getSlug(locale.getCountry(), locale.getLanguage());
    }
}
