package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Watches, from the content view's layouts, whether the soft keyboard is up and how tall it is. */
public class SoftKeyboardHelper {

    public interface Listener {
        void onKeyboardChanged(boolean visible, int height);

        /** Taken off the height told. */
        int getKeyboardOffset();
    }

    private final View contentView;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::check;
    private boolean visible;

    public SoftKeyboardHelper(AppCompatActivity activity, View contentView) {
        this.contentView = contentView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** The keyboard is up when the window's visible part ends more than 15% above the screen's bottom. */
    private void check() {
        View root = contentView.getRootView();
        Rect shown = new Rect();
        root.getWindowVisibleDisplayFrame(shown);
        int height = root.getHeight() - shown.bottom;
        boolean now = height > root.getHeight() * 0.15;
        if (now != visible) {
            visible = now;
            for (Listener listener : listeners) {
                listener.onKeyboardChanged(now, now ? height - listener.getKeyboardOffset() : 0);
            }
        }
    }

    public void release() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        listeners.clear();
    }
}
