package unnamed;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/** The app's persistent diagnostic log (Logan, an outside service): holds the upload address the navigation names. */
public class LoganLogger {
    public static volatile String url;

    public static void updateUrl(String newUrl) {
        url = newUrl;
        Logger.info("LoganLogger", "upload url " + newUrl);
    }

    // ---- Files, forwarding, the history filter and system notices ----
    private static final LoganLogger INSTANCE = new LoganLogger();

    public static LoganLogger getInstance() {
        return INSTANCE;
    }

    /** Appends a line (time, tag, message) to the app's local log, kept for upload to url. */
    public synchronized void write(String tag, String message) {
        Logger.info(tag, message);
        File log = new File(Utils.getApp().getFilesDir(), "logan/log.txt");
        log.getParentFile().mkdirs();
        try (Writer out = new FileWriter(log, true)) {
            out.write(System.currentTimeMillis() + " " + tag + " " + message + "\n");
        } catch (IOException e) {
            Logger.warn("LoganLogger", "not logged: " + e);
        }
    }
}
