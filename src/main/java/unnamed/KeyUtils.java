package unnamed;

import com.blankj.utilcode.util.EncryptUtils;

import java.io.File;

/** A collected sticker's key: the MD5 of its file (the same image is one sticker), or of the text given when there is no such file. */
public class KeyUtils {
    public static String buildKey(String path) {
        File file = new File(path);
        return (file.isFile() ? EncryptUtils.encryptMD5File2String(file) : EncryptUtils.encryptMD5ToString(path)).toLowerCase();
    }
}
