/*
 * An item decoration that reserves space after each item and paints the drawable into it. That
 * space is below each item in a vertical list and to the right in a horizontal one. Both
 * getItemOffsets and onDraw call hasDivider, so space is reserved and painted for the same items.
 */
package com.pelsavia.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws a drawable between the items of a list; orientation is the list's (RecyclerView.VERTICAL or HORIZONTAL). */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean vertical;
    private final boolean afterLast;

    /** afterLast: a divider follows the last item too. */
    public RecycleViewDivider(Context context, int orientation, int drawableRes, boolean afterLast) {
        // The drawable is resolved once, with the context's theme, so theme attributes it uses are
        // applied.
        divider = context.getResources().getDrawable(drawableRes, context.getTheme());
        // Any orientation other than VERTICAL is handled as horizontal.
        vertical = orientation == RecyclerView.VERTICAL;
        this.afterLast = afterLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items without a divider get zero offsets, so no gap is left for them.
        if (!hasDivider(parent, view, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (vertical) {
            // getIntrinsicHeight returns -1 for a drawable with no intrinsic size, and the max
            // turns that into no gap.
            outRect.set(0, 0, 0, Math.max(divider.getIntrinsicHeight(), 0));
        } else {
            outRect.set(0, 0, Math.max(divider.getIntrinsicWidth(), 0), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child, state)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // The divider starts below the child's bottom margin, which is the space reserved
                // in getItemOffsets. It spans the list's width inside its padding.
                int top = child.getBottom() + lp.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                // In a horizontal list the divider starts after the right margin and spans the
                // list's height inside its padding.
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    private boolean hasDivider(RecyclerView parent, View child, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        // Example: with 5 items and afterLast false, positions 0 to 3 get a divider and position 4
        // does not. Views with NO_POSITION, such as those being removed, never get one.
        return position != RecyclerView.NO_POSITION && (afterLast || position < state.getItemCount() - 1);
    }
}
