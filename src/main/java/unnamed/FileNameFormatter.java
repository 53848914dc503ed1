package unnamed;

import android.net.Uri;

/** The name to show for a file: the last part of its name or path, with URL escapes decoded. */
public class FileNameFormatter {
    public static String format(String name) {
        if (name == null) {
            return "";
        }
        String last = name.substring(name.lastIndexOf('/') + 1);
        return Uri.decode(last);
    }
}
