// Stands in for androidx.recyclerview.widget.RecyclerView: creates, binds and lays out every item of its adapter as one scrolling list or grid, and binds again on each notify.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private ItemAnimator itemAnimator = new ItemAnimator() {
    };
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            populate();
            post(RecyclerView.this::populate);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            populate();
            post(RecyclerView.this::populate);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            populate();
            post(RecyclerView.this::populate);
        }
    };
    private boolean populating;
    private boolean dirty;
    private int contentLength;
    private int pendingScroll = NO_POSITION;
    private float lastTouch;
    private final int touchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Reads app:layoutManager (with app:spanCount for a grid, android:orientation for a list) as a layout does. */
    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int manager = attrIndex(attrs, "layoutManager");
        if (manager >= 0) {
            String name = attrs.getAttributeValue(manager);
            int spans = attrIndex(attrs, "spanCount");
            int orientation = attrIndex(attrs, "orientation");
            // Only the ending of the class name picks a grid or a list here, and reverseLayout is
            // never read; the library loads the named class by reflection with its attributes, so
            // other managers and reversed lists can come from XML.
            setLayoutManager(name.endsWith("GridLayoutManager")
                    ? new GridLayoutManager(context, spans < 0 ? 1 : attrs.getAttributeIntValue(spans, 1))
                    : new LinearLayoutManager(context, orientation < 0 ? VERTICAL : attrs.getAttributeIntValue(orientation, VERTICAL), false));
        }
    }

    private static int attrIndex(AttributeSet attrs, String name) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A manager already attached to another list is silently moved here; the library throws
     * IllegalArgumentException for a LayoutManager that is already attached to a RecyclerView.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        layout = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        populate();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        scrollTo(0, 0);
        populate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidateItemDecorations();
    }

    public void invalidateItemDecorations() {
        requestLayout();
        invalidate();
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    /** Items appear and change at once here, so the animator is only held. */
    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    /** Every item is measured on each pass here, so the hint changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Scrolls so the item starts at the top (or left) edge, as far as the list reaches. */
    public void scrollToPosition(int position) {
        pendingScroll = position;
        if (isLaidOut() && !isLayoutRequested()) {
            applyPendingScroll();
        } else {
            requestLayout();
        }
    }

    /**
     * Jumps straight to the item with no animation; the library scrolls there smoothly.
     */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    /**
     * A view that is not one of this list's items gives NO_POSITION here; the library throws
     * IllegalArgumentException for a view that is not a direct child.
     */
    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    /**
     * A notify that arrives during a bind only marks the pass dirty, so the loop binds every item
     * again; the library throws IllegalStateException for notifies made while it computes a layout
     * or scrolls.
     */
    private void populate() {
        if (populating) {
            dirty = true;
            return;
        }
        populating = true;
        try {
            do {
                dirty = false;
                int count = adapter == null || layout == null ? 0 : adapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    int type = adapter.getItemViewType(i);
                    ViewHolder holder = i < holders.size() ? holders.get(i) : null;
                    if (holder == null || holder.getItemViewType() != type) {
                        ViewHolder made = adapter.createViewHolder(this, type);
                        if (holder != null) {
                            holder.position = NO_POSITION;
                            removeView(holder.itemView);
                            holders.set(i, made);
                        } else {
                            holders.add(made);
                        }
                        addView(made.itemView, i);
                        holder = made;
                    }
                    adapter.bindViewHolder(holder, i);
                }
                while (holders.size() > count) {
                    ViewHolder gone = holders.remove(holders.size() - 1);
                    gone.position = NO_POSITION;
                    removeView(gone.itemView);
                }
            } while (dirty);
        } finally {
            populating = false;
        }
        requestLayout();
        invalidate();
    }

    private boolean vertical() {
        return layout == null || layout.orientation == VERTICAL;
    }

    private static int childSpec(int size, int mode, int padding, int dimension, boolean scrolls) {
        size = Math.max(0, size - padding);
        if (dimension >= 0) {
            return MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY);
        }
        if (dimension == LayoutParams.MATCH_PARENT) {
            return mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(size, mode);
        }
        return scrolls || mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = vertical();
        int spans = layout == null ? 1 : layout.spans;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int alongSpec = vertical ? heightSpec : widthSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int cell = (MeasureSpec.getSize(crossSpec) - crossPadding) / spans;
        state.itemCount = adapter == null ? 0 : adapter.getItemCount();
        int along = 0;
        int line = 0;
        int cross = 0;
        int lineCross = 0;
        for (int i = 0; i < holders.size(); i++) {
            View child = holders.get(i).itemView;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.decor.setEmpty();
            for (ItemDecoration decoration : decorations) {
                Rect r = new Rect();
                decoration.getItemOffsets(r, child, this, state);
                lp.decor.left += r.left;
                lp.decor.top += r.top;
                lp.decor.right += r.right;
                lp.decor.bottom += r.bottom;
            }
            int horizontal = lp.decor.left + lp.decor.right + lp.leftMargin + lp.rightMargin;
            int verticalExtra = lp.decor.top + lp.decor.bottom + lp.topMargin + lp.bottomMargin;
            if (vertical) {
                child.measure(childSpec(cell, MeasureSpec.getMode(crossSpec), horizontal, lp.width, false),
                        childSpec(MeasureSpec.getSize(alongSpec), MeasureSpec.getMode(alongSpec), verticalExtra, lp.height, true));
            } else {
                child.measure(childSpec(MeasureSpec.getSize(alongSpec), MeasureSpec.getMode(alongSpec), horizontal, lp.width, true),
                        childSpec(cell, MeasureSpec.getMode(crossSpec), verticalExtra, lp.height, false));
            }
            int childAlong = vertical ? child.getMeasuredHeight() + verticalExtra : child.getMeasuredWidth() + horizontal;
            int childCross = vertical ? child.getMeasuredWidth() + horizontal : child.getMeasuredHeight() + verticalExtra;
            if (i % spans == 0) {
                along += line;
                line = 0;
                lineCross = 0;
            }
            line = Math.max(line, childAlong);
            lineCross += childCross;
            cross = Math.max(cross, lineCross);
        }
        along += line;
        int width = vertical ? cross + crossPadding : along + getPaddingLeft() + getPaddingRight();
        int height = vertical ? along + getPaddingTop() + getPaddingBottom() : cross + crossPadding;
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = vertical();
        int spans = layout == null ? 1 : layout.spans;
        boolean reverse = layout != null && layout.reverse;
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int cell = ((vertical ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom())) / spans;
        int along = vertical ? getPaddingTop() : getPaddingLeft();
        int line = 0;
        int count = holders.size();
        for (int n = 0; n < count; n++) {
            View child = holders.get(reverse ? count - 1 - n : n).itemView;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (n % spans == 0) {
                along += line;
                line = 0;
            }
            int start = crossStart + (n % spans) * cell;
            int x = (vertical ? start : along) + lp.decor.left + lp.leftMargin;
            int y = (vertical ? along : start) + lp.decor.top + lp.topMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            line = Math.max(line, vertical
                    ? lp.decor.top + lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin + lp.decor.bottom
                    : lp.decor.left + lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin + lp.decor.right);
        }
        contentLength = along + line + (vertical ? getPaddingBottom() : getPaddingRight());
        applyPendingScroll();
        scrollWithin(0);
    }

    private void applyPendingScroll() {
        int position = pendingScroll;
        pendingScroll = NO_POSITION;
        if (position < 0 || position >= holders.size()) {
            return;
        }
        View child = holders.get(position).itemView;
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (vertical()) {
            scrollTo(0, child.getTop() - lp.decor.top - lp.topMargin - getPaddingTop());
        } else {
            scrollTo(child.getLeft() - lp.decor.left - lp.leftMargin - getPaddingLeft(), 0);
        }
        scrollWithin(0);
    }

    /** Moves the scroll by delta along the list, kept between the first and last item. */
    private void scrollWithin(int delta) {
        int max = Math.max(0, contentLength - (vertical() ? getHeight() : getWidth()));
        if (vertical()) {
            scrollTo(0, Math.max(0, Math.min(max, getScrollY() + delta)));
        } else {
            scrollTo(Math.max(0, Math.min(max, getScrollX() + delta)), 0);
        }
    }

    private boolean scrollsByTouch() {
        return layout != null && (vertical() ? layout.canScrollVertically() : layout.canScrollHorizontally());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return vertical() ? contentLength : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return vertical() ? super.computeHorizontalScrollRange() : contentLength;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float at = vertical() ? event.getY() : event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouch = at;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && scrollsByTouch() && Math.abs(at - lastTouch) > touchSlop;
    }

    /**
     * Dragging only moves the list here; lifting the finger starts no fling, unlike the library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float at = vertical() ? event.getY() : event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scrollsByTouch()) {
            scrollWithin(Math.round(lastTouch - at));
        }
        lastTouch = at;
        return scrollsByTouch();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.itemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            onBindViewHolder(holder, position);
        }

        /**
         * Duplicate observers are kept here and removing an unknown one does nothing; the
         * library's android.database.Observable throws IllegalStateException in both cases.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeChanged(position, 1);
            }
        }

        public final void notifyItemInserted(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeInserted(position, 1);
            }
        }

        public final void notifyItemRemoved(int position) {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeRemoved(position, 1);
            }
        }
    }

    /**
     * Told of every change; the list then binds all its items again, at once, and for an item's
     * change once more on its next frame (the real list binds then, so callers may change the data
     * right after the notify).
     */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getBindingAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int orientation = VERTICAL;
        int spans = 1;
        boolean reverse;

        /**
         * Forwards to the attached list for every manager here; the library's base LayoutManager
         * does nothing in this method, and LinearLayoutManager does its own scrolling.
         */
        public void scrollToPosition(int position) {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position);
            }
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class ItemAnimator {
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        final Rect decor = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
