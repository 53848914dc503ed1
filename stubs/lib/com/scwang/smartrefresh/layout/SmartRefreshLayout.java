// Stands in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.x, the pull-to-refresh layout): holds its content and an optional RefreshHeader child; a pull down past 60dp refreshes, a pull up past 60dp loads more, and the finish calls end them.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout, RefreshKernel {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;
    private RefreshHeader header;
    private float downY;
    private final int touchSlop;
    private final int trigger;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only a RefreshHeader child is taken up here; SmartRefreshLayout also takes a
        // RefreshFooter and a distinct content child.
        if (child instanceof RefreshHeader) {
            header = (RefreshHeader) child;
            child.setVisibility(GONE);
            header.onInitialized(this, trigger, trigger * 2);
        }
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * In this stub autoRefresh returns nothing and starts at once; SmartRefreshLayout's
     * autoRefresh returns whether it started and first animates the header open.
     */
    public void autoRefresh() {
        if (state == RefreshState.None && refreshEnabled) {
            startRefresh();
        }
    }

    /** Starts loading more as a pull up would; false when it cannot (disabled, no more data, busy). */
    public boolean autoLoadMore() {
        if (state != RefreshState.None || !canLoadMore()) {
            return false;
        }
        startLoadMore();
        return true;
    }

    /** Also lets loading more start again after finishLoadMoreWithNoMoreData. */
    public void finishRefresh() {
        noMoreData = false;
        if (state == RefreshState.Refreshing) {
            if (header != null) {
                header.onFinish(this, true);
            }
            // The delay that header.onFinish returns is ignored, so the refresh ends at once;
            // SmartRefreshLayout waits that long before closing the header.
            setState(RefreshState.RefreshFinish);
            setState(RefreshState.None);
        }
    }

    public void finishLoadMore() {
        if (state == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            setState(RefreshState.None);
        }
    }

    /** Ends loading; pulls up load nothing more until the next refresh. */
    public void finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        finishLoadMore();
    }

    private boolean canLoadMore() {
        return loadMoreEnabled && !noMoreData && loadMoreListener != null;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.onReleased(this, trigger, trigger * 2);
            header.onStartAnimator(this, trigger, trigger * 2);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        loadMoreListener.onLoadMore(this);
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (header != null && old != newState) {
            header.getView().setVisibility(newState.ordinal() >= RefreshState.PullDownToRefresh.ordinal()
                    && newState.ordinal() <= RefreshState.RefreshFinish.ordinal() ? VISIBLE : GONE);
            header.onStateChanged(this, old, newState);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || state != RefreshState.None) {
            return false;
        }
        float dy = event.getY() - downY;
        View content = content();
        return dy > touchSlop && refreshEnabled && (content == null || !content.canScrollVertically(-1))
                || dy < -touchSlop && canLoadMore() && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull here only changes the state and tells the header; neither the content nor
                // the header follows the finger, unlike SmartRefreshLayout, which drags them with
                // it.
                if (dy > 0 && refreshEnabled && !isBusy()) {
                    setState(dy >= trigger ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    if (header != null) {
                        header.onMoving(true, dy / trigger, (int) dy, trigger, trigger * 2);
                    }
                } else if (dy < 0 && canLoadMore() && !isBusy()) {
                    setState(-dy >= trigger ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad) {
                    startLoadMore();
                } else if (!isBusy()) {
                    setState(RefreshState.None);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!isBusy()) {
                    setState(RefreshState.None);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isBusy() {
        return state == RefreshState.Refreshing || state == RefreshState.Loading;
    }
}
