package unnamed;

/** The app's persistent diagnostic log (Logan, an outside service): holds the upload address the navigation names. */
public class LoganLogger {
    private static final LoganLogger INSTANCE = new LoganLogger();

    public static volatile String url;

    public static LoganLogger getInstance() {
        return INSTANCE;
    }

    /** A diagnostic line under tag. */
    public void log(String tag, String message) {
        Logger.info(tag, message);
    }

    public static void updateUrl(String newUrl) {
        url = newUrl;
        Logger.info("LoganLogger", "upload url " + newUrl);
    }
}
