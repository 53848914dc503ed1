/*
 * Draws barCount white bars spread evenly across the view and resizes them from volume values
 * passed to updateAnimation. onLayout sets the bottom line, seeds random heights and works out the
 * gap between bars. onDraw then draws each bar upward from that line. Bars exist only after the
 * first layout, so calls to updateAnimation before it change nothing.
 */
package com.pelsavia.im.chat.view.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// 随音量跳动的条形图标
public class VoicePlayingIcon extends View {

    public List<IconBar> bars;
    public int barCount = 7;
    public float barWidth = 5.0f;
    /**
     * Gap between bars, set in onLayout so that the first bar starts at the left padding and the
     * last one ends at the right padding.
     */
    public float spacing;
    public Paint barPaint;
    public float baseLineY; // 底部基准线
    public float cursorX;

    public VoicePlayingIcon(Context context) {
        super(context);
        initPaint();
    }

    public VoicePlayingIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VoicePlayingIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true); // 开启抗锯齿
        barPaint.setColor(Color.parseColor("#ffffff"));
        bars = new ArrayList<>();
    }

    public void updateAnimation(double volume) {
        for (int i = 0; i < bars.size(); i++) {
            // The index gives each bar a different phase: with volume 3, bar 0 gets |sin 3| ≈ 0.14
            // and bar 1 gets |sin 4| ≈ 0.76 of the content height.
            float v = (float) Math.abs(Math.sin(i + volume));
            bars.get(i).setHeight((baseLineY - getPaddingTop()) * v);
        }
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bars are drawn upward from this bottom edge of the content area.
        baseLineY = getHeight() - getPaddingBottom();
        //bars的高度初始化
        Random random = new Random();
        if (bars != null) {
            // Every layout pass discards the heights set by updateAnimation and seeds new random
            // ones.
            bars.clear();
        }
        for (int i = 0; i < barCount; i++) {
            float height = (float) ((random.nextInt(10) + 1) * 0.1 * (getHeight() - getPaddingBottom() - getPaddingTop()));
            bars.add(new IconBar(height));
        }
        float itemSpace = getWidth() - getPaddingLeft() - getPaddingRight();
        float itemWidth = barWidth * barCount;
        // Spreads the leftover width over barCount - 1 gaps: 65 px of content with 7 bars of 5 px
        // gives (65 - 35) / 6 = 5 px.
        spacing = (itemSpace - itemWidth) / (barCount - 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cursorX = getPaddingLeft() + 0f;
        for (int i = 0; i < bars.size(); i++) {
            canvas.drawRect(cursorX, baseLineY - bars.get(i).getHeight(), cursorX + barWidth, baseLineY, barPaint);
            cursorX += (spacing + barWidth);
        }
    }

    public class IconBar {

        public float height;

        public IconBar(float height) {
            this.height = height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public float getHeight() {
            return height;
        }
    }
}
