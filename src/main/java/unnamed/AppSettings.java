package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings (server addresses, app id, account) from the asset settings.properties; a
 * system property of the same name overrides each one.
 */
public final class AppSettings {
    private static final Properties ASSET = new Properties();

    private AppSettings() {
    }

    public static synchronized void load(Context context) {
        if (!ASSET.isEmpty()) {
            return;
        }
        try (InputStream in = context.getAssets().open("settings.properties")) {
            ASSET.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("settings.properties is missing", e);
        }
    }

    public static String get(String key) {
        return System.getProperty(key, ASSET.getProperty(key, ""));
    }

    /** What the start found (the servers) overrides the asset and the system properties from now on. */
    public static void set(String key, String value) {
        System.setProperty(key, value);
    }

    public static int getInt(String key) {
        return Integer.parseInt(get(key));
    }
}
