package unnamed;

import com.blankj.utilcode.util.Utils;

/** Free room on the storage downloads go to. */
public class StorageSpace {
    public static boolean hasFreeSpace(long bytes) {
        return Utils.getApp().getFilesDir().getUsableSpace() >= bytes;
    }
}
