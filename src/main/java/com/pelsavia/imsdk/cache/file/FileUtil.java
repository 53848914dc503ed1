package com.pelsavia.imsdk.cache.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/** Local files: paths to files, names and types, and images made small enough to send. */
public class FileUtil {
    /** Longest side, in pixels, of an image that is sent. */
    private static final int MAX_SIDE = 1280;
    /** Images up to this size and MAX_SIDE are sent as they are. */
    private static final long MAX_PLAIN_BYTES = 500 * 1024;

    /** The file at a path or file:// URI; null for none. */
    public static File getFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file's type: its extension in lower case, "" when it has none. */
    public static String getFileType(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * A JPEG copy at most MAX_SIDE pixels on its longer side, in the cache; the file itself when
     * it is a GIF, already small, or cannot be read as an image.
     */
    public static File compressImage(File file) {
        if (file == null || !file.isFile() || "gif".equals(getFileType(file.getName()))) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0 || side <= MAX_SIDE && file.length() <= MAX_PLAIN_BYTES) {
            return file;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        File dir = new File(Utils.getApp().getCacheDir(), "compressed");
        String name = file.getName();
        File out = new File(dir, (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return file;
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out;
        } catch (IOException e) {
            return file;
        }
    }

    /** The file to upload for a picked file: images made small enough; null when it is not there. */
    public static File prepareUploadFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return compressImage(file);
    }
}
