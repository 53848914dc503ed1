/*
 * Draws text with an outline by painting the text layout twice: first with a stroke-style paint in
 * strokeColor and strokeWidth, then with the normal fill that the parent draws on top. Both values
 * come from XML attributes or from the setters, and the setters redraw the view.
 */
package com.pelsavia.im.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.pelsavia.im.chat.R;

/**
 * 描边 字体
 */
public class StrokeTextView extends AppCompatTextView {
    @ColorInt
    public int strokeColor = Color.TRANSPARENT;//描边颜色
    public int strokeWidth = 3;//描边宽度
    /**
     * The order fixes the indices read in the constructor: 0 is the colour and 1 is the width.
     */
    public static final int[] styleAttrs = new int[]{R.attr.strokeTextColor, R.attr.strokeTextWidth};

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, 0);

        // A missing colour gives 0, which is a fully transparent outline; a missing width gives 3.
        strokeColor = a.getColor(0, 0);
        strokeWidth = a.getInt(1, 3);

        a.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final Paint paint = getLayout().getPaint();

        // The layout's own paint is changed for the outline, so its colour and style are saved
        // here and restored before the parent's fill pass.
        final int originTextColor = paint.getColor();
        final Paint.Style originStyle = paint.getStyle();

        //stroke
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        getLayout().draw(canvas);

        //origins
        paint.setColor(originTextColor);
        paint.setStrokeWidth(0);
        paint.setStyle(originStyle);

        // Drawn after the outline so the fill covers the stroke's inner half and only the outer
        // edge stays visible.
        super.onDraw(canvas);
    }

    public void setStrokeColor(@ColorInt int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }
}
