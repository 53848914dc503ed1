package unnamed;

/** The app's persistent diagnostic log (Logan, an outside service): holds the upload address the navigation names. */
public class LoganLogger {
    public static volatile String url;

    public static void updateUrl(String newUrl) {
        url = newUrl;
        Logger.info("LoganLogger", "upload url " + newUrl);
    }
}
