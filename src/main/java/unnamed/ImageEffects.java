package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.imsdk.cache.file.FileUtil;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.pelsavia.base.R;

import java.io.File;

/** Image and text effects the chat screens share: blurred covers, read-progress marks, fitted names, file URLs. */
public class ImageEffects {

    /** A tap on a link or number inside a message's text. */
    public interface TextClickListener {
        void onTextClick(String text);
    }

    /**
     * Shows the image at url blurred: shrunk by scale (0..1], then blurred over radius pixels.
     * playView shows once the blurred image is in place when showPlay.
     */
    public static void applyBlur(ImageView imageView, View playView, String url, float radius, float scale, boolean showPlay) {
        blur(imageView, playView, url, radius, scale, showPlay, false);
    }

    /** As applyBlur, the image fading in. */
    public static void applyBlurAnimated(ImageView imageView, View playView, String url, float radius, float scale, boolean showPlay) {
        blur(imageView, playView, url, radius, scale, showPlay, true);
    }

    private static void blur(ImageView imageView, View playView, String url, float radius, float scale, boolean showPlay, boolean animated) {
        playView.setVisibility(View.GONE);
        imageView.setImageResource(R.drawable.error_image_icon);
        if (ImageLoader.isEmpty(url)) {
            return;
        }
        imageView.setTag(R.id.image_effects_url, url);
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Bitmap>() {
            @Override
            public Bitmap doInBackground() throws Throwable {
                Bitmap source = ImageLoader.getInstance().decode(url);
                float s = scale <= 0 || scale > 1 ? 1 : scale;
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * s)), Math.max(1, (int) (source.getHeight() * s)), true);
                return boxBlur(small, Math.round(radius));
            }

            @Override
            public void onSuccess(Bitmap result) {
                if (!url.equals(imageView.getTag(R.id.image_effects_url))) {
                    return;
                }
                imageView.setImageBitmap(result);
                if (animated) {
                    ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f).setDuration(300).start();
                }
                playView.setVisibility(showPlay ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Each pixel the mean of its square of side 2 * radius + 1, rows first, then columns. */
    static Bitmap boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            pixels = blurPass(pixels, w, h, radius, 1, w);
            pixels = blurPass(pixels, h, w, radius, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Blurs len pixels a step apart along each of count lines that start next apart. */
    private static int[] blurPass(int[] in, int len, int count, int radius, int step, int next) {
        int[] out = new int[in.length];
        for (int line = 0; line < count; line++) {
            int base = line * next;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    /** A small pie: the share of members who have read a message, read of total. */
    public static Bitmap createReadProgress(Context context, int total, int read) {
        int size = Math.round(14 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.popup_accent, null));
        float stroke = size / 10f;
        RectF ring = new RectF(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawOval(ring, paint);
        if (total > 0 && read > 0) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(ring, -90, 360f * Math.min(read, total) / total, true, paint);
        }
        return bitmap;
    }

    /** Shows name then countText, the name cut short with "…" so countText stays whole; reserve px are kept free. */
    public static void fitTitleWithCount(TextView textView, String name, String countText, int reserve) {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight() - reserve;
        TextPaint paint = textView.getPaint();
        if (width <= 0 || paint.measureText(name + countText) <= width) {
            textView.setText(name + countText);
            return;
        }
        textView.setText(TextUtils.ellipsize(name, paint, Math.max(0, width - paint.measureText(countText)), TextUtils.TruncateAt.END) + countText);
    }

    /** Shows a file name in at most maxLines lines: the name cut short with "…", its suffix (".pdf") kept. */
    public static void setEllipsizedName(TextView textView, String name, String suffix, int maxLines) {
        textView.setMaxLines(maxLines);
        textView.setText(name + suffix);
        if (textView.getWidth() > 0) {
            fitName(textView, name, suffix, maxLines);
        } else {
            textView.post(() -> fitName(textView, name, suffix, maxLines));
        }
    }

    private static void fitName(TextView textView, String name, String suffix, int maxLines) {
        int line = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (line <= 0) {
            return;
        }
        TextPaint paint = textView.getPaint();
        // lines break at word ends, so each line loses up to about one character
        float room = maxLines * (line - paint.measureText("W")) - paint.measureText(suffix);
        if (paint.measureText(name) > room) {
            textView.setText(TextUtils.ellipsize(name, paint, Math.max(0, room), TextUtils.TruncateAt.END) + suffix);
        }
    }

    /** The full URL of a file the server keeps: URLs as they are, paths under the server's address. */
    public static String getDownloadUrl(String filePath) {
        if (ImageLoader.isEmpty(filePath)) {
            return "";
        }
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            return filePath;
        }
        String base = UserManager.getInstance().getServerUrl();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (filePath.startsWith("/") ? "" : "/") + filePath;
    }

    /** A file message's name and size (bytes), from its content {name, size}; the name of its path when the content has none. */
    public static Pair<String, Long> getFileInfo(MsgBean msg) {
        JsonObject content = null;
        try {
            content = JsonParser.parseString(String.valueOf(msg.getContent())).getAsJsonObject();
        } catch (RuntimeException e) {
            // not a JSON object: no name or size given
        }
        String name = content != null && content.has("name") ? content.get("name").getAsString() : null;
        if (TextUtils.isEmpty(name)) {
            name = FileUtil.getFileName(msg.getFilePath());
        }
        long size = content != null && content.has("size") ? content.get("size").getAsLong() : 0;
        return new Pair<>(name, size);
    }

    /** A voice message's length in seconds (its content's "duration") and where to play it from: its file here, else its URL. */
    public static Pair<Integer, String> getVoicePath(MsgBean msg) {
        JsonObject content = null;
        try {
            content = JsonParser.parseString(String.valueOf(msg.getContent())).getAsJsonObject();
        } catch (RuntimeException e) {
            // not a JSON object: no length given
        }
        int seconds = content != null && content.has("duration") ? content.get("duration").getAsInt() : 0;
        String local = msg.getLocalFilePath();
        String url = !TextUtils.isEmpty(msg.getFilePath()) ? msg.getFilePath() : content != null && content.has("url") ? content.get("url").getAsString() : null;
        return new Pair<>(seconds, !TextUtils.isEmpty(local) && new File(local).exists() ? local : getDownloadUrl(url));
    }

    /** A contact card's (nickname, or avatar when nickname is false; uid). */
    public static Pair<String, String> getShareUserInfo(MsgBean msg, boolean nickname) {
        JsonObject card;
        try {
            card = JsonParser.parseString(msg.getContent()).getAsJsonObject();
        } catch (RuntimeException e) {
            card = new JsonObject();
        }
        String first = card.has(nickname ? "nickname" : "avatar") ? card.get(nickname ? "nickname" : "avatar").getAsString() : "";
        return new Pair<>(first, card.has("uid") ? card.get("uid").getAsString() : "");
    }
}
