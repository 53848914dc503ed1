/*
 * Writes debug lines to the Android log; dTag joins its arguments with single spaces, a null
 * argument appearing as "null".
 */
package unnamed;

import android.util.Log;

/** Debug logging. */
public class LogUtil {
    public static void d(String message) {
        Log.d("LogUtil", message);
    }

    public static void dTag(String tag, Object... messages) {
        StringBuilder text = new StringBuilder();
        for (Object message : messages) {
            text.append(text.length() == 0 ? "" : " ").append(message);
        }
        Log.d(tag, text.toString());
    }
}
