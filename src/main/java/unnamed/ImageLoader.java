/*
 * ImageLoader builds an ImageRequest from load, and the request's into hands itself back to start.
 * start records the request as the view's pending one, then decodes and transforms on a background
 * thread and posts the bitmap to the main thread. There it is delivered only if that request is
 * still pending for the view, and cancel removes the entry outright. decode serves both this path
 * and direct callers, reading through a shared LRU cache; crop and round are the cuts that
 * ImageRequest.transform applies.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images into ImageViews: local files, file:// and content:// URIs, http(s) URLs and paths
 * on the server (see ImageEffects.getDownloadUrl), decoded off the main thread.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    /** Longest side a decoded image keeps. */
    private static final int MAX_SIDE = 1080;

    /**
     * Two daemon threads: at most two loads decode at once, and idle workers never keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private final OkHttpClient http = new OkHttpClient();
    /**
     * With the default sizeOf each entry counts as one, so this holds 40 bitmaps whatever their
     * size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(40);
    /** The request each view waits for; a view bound again ignores the older result. */
    private final Map<ImageView, ImageRequest> pending = new WeakHashMap<>();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public ImageRequest load(String url) {
        return new ImageRequest(this, url);
    }

    public ImageRequest load(String url, boolean centerCrop) {
        return load(url).centerCrop(centerCrop);
    }

    void start(ImageRequest request, ImageView view) {
        pending.put(view, request);
        // Read here, before the task runs; a view not yet laid out gives 0, so crop returns the
        // bitmap uncut and the corner radius is not rescaled.
        int width = view.getWidth();
        int height = view.getHeight();
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = request.transform(decode(request.url), width, height);
            } catch (Exception e) {
                LogUtil.dTag("ImageLoader", "cannot load", request.url, e);
            }
            Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Identity check: if the view was bound to a newer request, or cancelled, this
                // stale result is dropped.
                if (pending.get(view) == request) {
                    pending.remove(view);
                    request.deliver(view, result);
                }
            });
        });
    }

    void cancel(ImageView view) {
        pending.remove(view);
    }

    /** The image at url, at most MAX_SIDE on its longer side; cached by url. */
    Bitmap decode(String url) throws IOException {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            return cached;
        }
        byte[] bytes = read(url);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits MAX_SIDE, e.g. 4000x3000 gives 4000,
        // 2000, 1000, so inSampleSize ends at 4. If the bounds pass failed, the sizes are -1, the
        // loop stops at 1, and the null second decode throws below.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        cache.put(url, bitmap);
        return bitmap;
    }

    private byte[] read(String url) throws IOException {
        // These URI schemes are opened through the app's ContentResolver rather than as files or
        // URLs.
        if (url.startsWith("content://") || url.startsWith("file://") || url.startsWith("android.resource://")) {
            try (InputStream in = Utils.getApp().getContentResolver().openInputStream(Uri.parse(url))) {
                if (in == null) {
                    throw new IOException("cannot open " + url);
                }
                return in.readAllBytes();
            }
        }
        File file = new File(url);
        // Only an absolute path that exists is read from disk; anything else falls through to the
        // network.
        if (url.startsWith("/") && file.exists()) {
            return Files.readAllBytes(file.toPath());
        }
        // A relative path is resolved against the server address before being fetched.
        String full = url.startsWith("http://") || url.startsWith("https://") ? url : ImageEffects.getDownloadUrl(url);
        try (Response response = http.newCall(new Request.Builder().url(full).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + full);
            }
            return response.body().bytes();
        }
    }

    /** The middle of src with the proportions width:height. */
    static Bitmap crop(Bitmap src, int width, int height) {
        if (width <= 0 || height <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // Compares aspect ratios by cross-multiplying in long so large sides cannot overflow. For
        // 400x200 cut to 1:1, 400 > 200, so cw = 200 and the crop starts at x = 100.
        if ((long) w * height > (long) h * width) {
            int cw = (int) ((long) h * width / height);
            return Bitmap.createBitmap(src, (w - cw) / 2, 0, Math.max(cw, 1), h);
        }
        int ch = (int) ((long) w * height / width);
        return Bitmap.createBitmap(src, 0, (h - ch) / 2, w, Math.max(ch, 1));
    }

    /** src with rounded corners; a radius of -1 makes a circle of its middle square. */
    static Bitmap round(Bitmap src, float radius) {
        // Any negative radius takes this branch, not only -1.
        if (radius < 0) {
            int side = Math.min(src.getWidth(), src.getHeight());
            src = crop(src, side, side);
            radius = side / 2f;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP shader paints src inside the rounded rectangle, leaving the cut-off corners
        // transparent.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    static boolean isEmpty(String url) {
        // The literal text "null" counts as empty too.
        return TextUtils.isEmpty(url) || "null".equals(url);
    }
}
