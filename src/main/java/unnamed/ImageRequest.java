package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** One image to load: where from, how it is cut, and what shows while it loads or when it cannot. */
public class ImageRequest {
    private final ImageLoader loader;
    final String url;
    private int placeholder;
    private int error;
    private boolean circleCrop;
    private int cornerRadius;
    private boolean centerCrop;
    private boolean dontAnimate;

    ImageRequest(ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    public ImageRequest placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    /** Shown when the image cannot be loaded; the placeholder stands in when unset. */
    public ImageRequest error(int resId) {
        error = resId;
        return this;
    }

    public ImageRequest circleCrop(boolean value) {
        circleCrop = value;
        return this;
    }

    public ImageRequest cornerRadius(int px) {
        cornerRadius = px;
        return this;
    }

    public ImageRequest centerCrop(boolean value) {
        centerCrop = value;
        return this;
    }

    /** true: the image appears at once instead of fading in. */
    public ImageRequest dontAnimate(boolean value) {
        dontAnimate = value;
        return this;
    }

    public void into(ImageView view) {
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        if (ImageLoader.isEmpty(url)) {
            loader.cancel(view);
            deliver(view, null);
            return;
        }
        loader.start(this, view);
    }

    /** Runs off the main thread: the cut the request asks for, for a view of the given size. */
    Bitmap transform(Bitmap bitmap, int width, int height) {
        if (circleCrop) {
            return ImageLoader.round(bitmap, -1);
        }
        if (centerCrop) {
            bitmap = ImageLoader.crop(bitmap, width, height);
        }
        if (cornerRadius <= 0) {
            return bitmap;
        }
        // the radius is in the view's pixels; the bitmap is drawn scaled to the view
        return ImageLoader.round(bitmap, width > 0 ? cornerRadius * (float) bitmap.getWidth() / width : cornerRadius);
    }

    void deliver(ImageView view, Bitmap bitmap) {
        if (bitmap == null) {
            if (error != 0 || placeholder != 0) {
                view.setImageResource(error != 0 ? error : placeholder);
            }
            return;
        }
        view.setImageBitmap(bitmap);
        if (!dontAnimate) {
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(200).start();
        }
    }
}
