// Stand-in for PictureSelector's PictureFileUtils, with the generateThumbnail the app calls on it.
package com.luck.picture.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.luck.picture.lib.thread.PictureThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PictureFileUtils {
    /** Longest side of a thumbnail, in pixels. */
    private static final int THUMB_SIZE = 240;

    private PictureFileUtils() {
    }

    public interface OnThumbnailListener {
        /** thumbPath is "" when no thumbnail could be made. */
        void onThumbnail(String originPath, String thumbPath);
    }

    /** Writes a JPEG thumbnail of the image into the cache folder on an IO thread; answers on the main looper. */
    public static void generateThumbnail(Context context, File image, OnThumbnailListener listener) {
        File cacheDir = context.getCacheDir();
        PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws IOException {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.getPath(), options);
                int longest = Math.max(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                while (longest / (options.inSampleSize * 2) >= THUMB_SIZE) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
                if (bitmap == null) {
                    return "";
                }
                File thumb = new File(cacheDir, "thumb_" + image.getName() + ".jpg");
                try (OutputStream out = new FileOutputStream(thumb)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    bitmap.recycle();
                }
                return thumb.getPath();
            }

            @Override
            public void onSuccess(String thumbPath) {
                listener.onThumbnail(image.getPath(), thumbPath);
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                listener.onThumbnail(image.getPath(), "");
            }
        });
    }
}
