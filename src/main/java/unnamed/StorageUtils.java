package unnamed;

import com.blankj.utilcode.util.Utils;

/** Free room on the device's storage. */
public class StorageUtils {
    /** Whether the storage the app's files live on has at least this many bytes free. */
    public static boolean hasEnoughSpace(long bytes) {
        return Utils.getApp().getFilesDir().getUsableSpace() >= bytes;
    }
}
