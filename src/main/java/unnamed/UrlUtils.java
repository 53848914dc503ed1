package unnamed;

/** Full URLs of the files the server keeps. */
public class UrlUtils {
    /** A URL as it is; a path under the server's address; "" for none. */
    public static String getFullUrl(String path) {
        return ImageEffects.getDownloadUrl(path);
    }
}
