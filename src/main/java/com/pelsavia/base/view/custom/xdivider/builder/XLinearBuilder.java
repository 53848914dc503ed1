/*
 * Builds an item decoration for a linear list that reserves a gap after every item except the
 * last. The gap goes below items in a vertical list and to the right in a horizontal one, and a
 * coloured bar is painted into it. Direction is taken from the layout manager on each call. Sizes
 * are turned from dp into pixels with the density read when the builder is created.
 */
package com.pelsavia.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Builds the gap between the items of a linear list: its size (dp), colour (0: none) and left inset (dp). */
public class XLinearBuilder {
    /**
     * The density is read once, so a later change to the display metrics is not seen.
     */
    private final float density;
    private float spacing;
    /**
     * Zero is the default. onDraw skips painting for it, but the gap is still reserved.
     */
    private int color;
    private float leftPadding;

    public XLinearBuilder(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public XLinearBuilder setSpacing(float dp) {
        spacing = dp;
        return this;
    }

    public XLinearBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public XLinearBuilder setLeftPadding(float dp) {
        leftPadding = dp;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        // Example: 1 dp at density 2.75 rounds from 2.75 to 3 px. A value under 0.5 px rounds to
        // 0, which means no gap and no painting.
        int gap = Math.round(spacing * density);
        // The inset is used only in vertical lists, where it shifts the bar's left edge.
        int inset = Math.round(leftPadding * density);
        // A single Paint, with the colour set once here, is shared by every draw of this
        // decoration.
        Paint paint = new Paint();
        paint.setColor(color);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Example: with 4 items, positions 0 to 2 get the gap and position 3 does not.
                // Unbound views also get none.
                boolean last = position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1;
                // A missing layout manager counts as vertical.
                boolean horizontal = parent.getLayoutManager() != null && parent.getLayoutManager().canScrollHorizontally();
                // Only one side gets the gap: the right side when horizontal, the bottom when
                // vertical.
                outRect.set(0, 0, !last && horizontal ? gap : 0, !last && !horizontal ? gap : 0);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Both checks happen before the loop, so nothing is drawn with a transparent
                // colour or into zero height.
                if (color == 0 || gap == 0) {
                    return;
                }
                boolean horizontal = parent.getLayoutManager() != null && parent.getLayoutManager().canScrollHorizontally();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(child);
                    // Uses the same rule as getItemOffsets, so bars are drawn only where a gap was
                    // reserved.
                    if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                        continue;
                    }
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                    if (horizontal) {
                        int left = child.getRight() + lp.rightMargin;
                        // The bar fills the reserved width and the list's height inside its
                        // padding, with no inset.
                        c.drawRect(left, parent.getPaddingTop(), left + gap, parent.getHeight() - parent.getPaddingBottom(), paint);
                    } else {
                        int top = child.getBottom() + lp.bottomMargin;
                        // The bar starts at the left padding plus the inset and runs to the right
                        // padding, filling the reserved height.
                        c.drawRect(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight(), top + gap, paint);
                    }
                }
            }
        };
    }
}
