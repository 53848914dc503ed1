package unnamed;

import android.content.Context;

import java.io.File;

/** The app's private folders. */
public final class PathUtil {
    private PathUtil() {
    }

    /** The folder name under the app's files, made when missing. */
    public static String getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
