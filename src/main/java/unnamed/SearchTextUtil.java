package unnamed;

/** Keywords as the history search sends them. */
public class SearchTextUtil {
    /** The keyword trimmed, each run of white space made one space; "" for none. */
    public static String formatKeyword(String keyword) {
        return keyword == null ? "" : keyword.trim().replaceAll("\\s+", " ");
    }
}
