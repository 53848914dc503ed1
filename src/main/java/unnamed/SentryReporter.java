package unnamed;

import android.util.Log;

/** The app's event reporter. Sentry is an outside service: events go to the log, with the DSN they are meant for. */
public class SentryReporter {
    private static final SentryReporter INSTANCE = new SentryReporter();
    public static volatile String dsn;

    public static SentryReporter getInstance() {
        return INSTANCE;
    }

    public static void updateDsn(String newDsn) {
        dsn = newDsn;
    }

    public void captureMessage(String title, String message) {
        Log.w("SentryReporter", "[" + dsn + "] " + title + ": " + message);
    }
}
