package unnamed;

/** A file name safe to send and save: the characters file systems refuse become "_", blanks at the ends go. */
public class NameUtil {
    public static String normalize(String fileName) {
        return fileName == null ? "" : fileName.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }
}
