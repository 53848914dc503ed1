package com.pelsavia.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Builds the spacing of a grid's cells: hLineSpacing dp below each row, vLineSpacing dp after each column. */
public class XGridBuilder {
    private final Context context;
    private float hLineSpacing;
    private float vLineSpacing;

    public XGridBuilder(Context context) {
        this.context = context;
    }

    public XGridBuilder setHLineSpacing(float dp) {
        this.hLineSpacing = dp;
        return this;
    }

    /** The gap, in dp, right of each column. */
    public XGridBuilder setVLineSpacing(float dp) {
        this.vLineSpacing = dp;
        return this;
    }

    /** The same gap, in dp, between rows and between columns. */
    public XGridBuilder setSpacing(float dp) {
        this.hLineSpacing = dp;
        this.vLineSpacing = dp;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        int rowGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hLineSpacing,
                context.getResources().getDisplayMetrics());
        int columnGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vLineSpacing,
                context.getResources().getDisplayMetrics());
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, columnGap, rowGap);
            }
        };
    }
}
