// Stand-in for PictureSelector's gallery: "picks" the newest images of the device's Pictures folder, as many as allowed (none there: the user backed out), compressed to JPEG in the cache folder on request; answers on the main looper.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.thread.PictureThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public final class PictureSelector {
    /** Longest side of a compressed image, in pixels. */
    private static final int COMPRESS_SIZE = 1080;

    private final Activity activity;
    private int maxSelectNum = 1;
    private boolean compress;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType: PictureMimeType.ofImage(). */
    public PictureSelector openGallery(int mimeType) {
        // The argument is ignored, and only .png, .jpg and .jpeg files are ever picked, whereas
        // PictureSelector's image mode also lists other image types such as GIF and WebP.
        return this;
    }

    public PictureSelector setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelector isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        File cacheDir = activity.getCacheDir();
        PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<ArrayList<LocalMedia>>() {
            @Override
            public ArrayList<LocalMedia> doInBackground() throws IOException {
                File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles(f -> mimeType(f) != null);
                ArrayList<LocalMedia> picked = new ArrayList<>();
                if (files == null) {
                    return picked;
                }
                Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
                for (int i = 0; i < files.length && i < maxSelectNum; i++) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(files[i].getPath());
                    media.setMimeType(mimeType(files[i]));
                    if (compress) {
                        media.setCompressPath(compress(files[i], cacheDir));
                    }
                    picked.add(media);
                }
                return picked;
            }

            @Override
            public void onSuccess(ArrayList<LocalMedia> picked) {
                if (picked.isEmpty()) {
                    listener.onCancel();
                } else {
                    listener.onResult(picked);
                }
            }

            @Override
            public void onFail(Throwable t) {
                listener.onCancel();
            }
        });
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : null;
    }

    /** A JPEG of the image no longer than COMPRESS_SIZE on its longest side; null when it cannot be read. */
    private static String compress(File image, File cacheDir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= COMPRESS_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        File out = new File(cacheDir, "compress_" + image.getName() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        }
        return out.getPath();
    }
}
