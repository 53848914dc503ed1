package unnamed;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

/** The app's cache folder, emptied when the HTTP layer is reset. */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        FileUtils.deleteAllInDir(Utils.getApp().getCacheDir());
    }
}
