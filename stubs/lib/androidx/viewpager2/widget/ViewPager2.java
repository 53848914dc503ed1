// Stands in for androidx.viewpager2.widget.ViewPager2: shows one page of a RecyclerView.Adapter at a time; a swipe along its orientation turns the page.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class ViewPager2 extends FrameLayout {
    public static final int ORIENTATION_HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = RecyclerView.VERTICAL;

    private RecyclerView.Adapter adapter;
    private final SparseArray<RecyclerView.ViewHolder> pages = new SparseArray<>();
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    /**
     * Only a full data-set change rebuilds the pages here; item-range notifications reach the
     * empty default methods, whereas the real ViewPager2 reacts to them too.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            clearPages();
            showPages();
        }
    };
    private int orientation = ORIENTATION_HORIZONTAL;
    private int offscreenPageLimit;
    private int current;
    private float downAt;
    private final int touchSlop;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Pages this far either side of the current one are made and bound ahead of being shown. */
    public void setOffscreenPageLimit(int limit) {
        // A negative limit becomes 0 here, where the real ViewPager2 throws
        // IllegalArgumentException for any limit below 1 other than its default of -1.
        offscreenPageLimit = Math.max(0, limit);
        showPages();
    }

    /** The first page is reported selected once the pager is attached, as after its first layout. */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        clearPages();
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            showPages();
            if (adapter.getItemCount() > 0) {
                post(() -> dispatchSelected(current));
            }
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        int count = adapter == null ? 0 : adapter.getItemCount();
        item = Math.max(0, Math.min(item, count - 1));
        if (count == 0 || item == current) {
            return;
        }
        current = item;
        showPages();
        dispatchSelected(item);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onPageSelected(position);
        }
    }

    private void clearPages() {
        pages.clear();
        removeAllViews();
    }

    @SuppressWarnings("unchecked")
    private void showPages() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        current = Math.min(current, count - 1);
        // Pages once made stay until the adapter or data set changes, unlike the real pager, whose
        // RecyclerView recycles them.
        for (int i = Math.max(0, current - offscreenPageLimit); i <= Math.min(count - 1, current + offscreenPageLimit); i++) {
            if (pages.get(i) == null) {
                RecyclerView.ViewHolder page = adapter.createViewHolder(this, adapter.getItemViewType(i));
                pages.put(i, page);
                addView(page.itemView);
                adapter.bindViewHolder(page, i);
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).itemView.setVisibility(pages.keyAt(i) == current ? VISIBLE : INVISIBLE);
        }
    }

    private float along(MotionEvent event) {
        return orientation == ORIENTATION_VERTICAL ? event.getY() : event.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downAt = along(event);
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(along(event) - downAt) > touchSlop;
    }

    /** A swipe over a quarter of the pager turns to the next or previous page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downAt = along(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float moved = along(event) - downAt;
            int size = orientation == ORIENTATION_VERTICAL ? getHeight() : getWidth();
            if (Math.abs(moved) > size / 4f) {
                setCurrentItem(current + (moved < 0 ? 1 : -1));
            }
        }
        return true;
    }

    /**
     * Only page selection is reported here; the real callback also has onPageScrolled and
     * onPageScrollStateChanged.
     */
    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {
        }
    }
}
