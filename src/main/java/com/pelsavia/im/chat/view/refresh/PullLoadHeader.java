/*
 * Pull-to-refresh header for the SmartRefresh layout that shows a spinning progress drawable
 * inside an image view taken from an inflated layout. While the user drags, the refresh layout
 * calls onMoving, which grows the image with the drag fraction. onStateChanged starts the spinner
 * once pulling, release-ready or refreshing begins, and onFinish stops it. The remaining callbacks
 * are deliberately empty, so colors, horizontal drag and start animation have no effect.
 */
package com.pelsavia.im.chat.view.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavia.im.chat.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

@SuppressLint("RestrictedApi")
public class PullLoadHeader extends LinearLayout implements RefreshHeader {

    public ImageView refreshImage;
    public ProgressDrawable progressDrawable;

    public PullLoadHeader(Context context) {
        this(context, null, 0);
    }

    public PullLoadHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLoadHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the returned view is this header and the lookup below searches its children.
        View view = View.inflate(context, R.layout.header_pull_load, this);
        refreshImage = view.findViewById(R.id.iv_refresh_header);
        progressDrawable = new ProgressDrawable();
        // Opaque medium gray in ARGB form; the drawable is set on the image right after, so the
        // spinner uses this color from the first frame.
        progressDrawable.setColor(0xff666666);
        refreshImage.setImageDrawable(progressDrawable);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // This is the only place the spinner stops, whether the refresh succeeded or failed.
        progressDrawable.stop();
        // SmartRefresh treats the returned value as the finish animation length in milliseconds,
        // so 0 lets the layout close the header without waiting.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Any state not listed leaves the spinner as it is; once started it keeps turning until
        // onFinish.
        switch (newState) {
            case PullDownToRefresh:
            case Refreshing:
            case ReleaseToRefresh:
                progressDrawable.start();
                break;
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isEdgeSwipe, float percent, int moveOffset, int height, int maxDragHeight) {
        // percent is the drag offset relative to the header height. For example, pulling half the
        // height scales the image to 0.5. At 1 or beyond the scale is not updated, so the image
        // keeps the last value it got below 1.
        if (percent < 1) {
            refreshImage.setScaleX(percent);
            refreshImage.setScaleY(percent);
        }
    }
}
