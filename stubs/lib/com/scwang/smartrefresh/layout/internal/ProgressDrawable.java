// Stands in for com.scwang.smartrefresh.layout.internal.ProgressDrawable (SmartRefreshLayout 1.x): a turning arc; setColor(argb) sets its colour.
package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class ProgressDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator turning = ValueAnimator.ofFloat(0f, 360f);
    private float angle;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        turning.setDuration(1000);
        turning.setRepeatCount(ValueAnimator.INFINITE);
        turning.setInterpolator(new LinearInterpolator());
        turning.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setColor(int argb) {
        paint.setColor(argb);
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!turning.isStarted()) {
            turning.start();
        }
    }

    @Override
    public void stop() {
        turning.cancel();
    }

    @Override
    public boolean isRunning() {
        return turning.isStarted();
    }

    /**
     * This stub draws a 270-degree arc turned by the animated angle; SmartRefreshLayout's
     * ProgressDrawable draws a ring of fading spokes instead.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setStrokeWidth(radius / 5f);
        float inner = radius * 0.8f;
        canvas.save();
        canvas.rotate(angle, bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawArc(new RectF(bounds.exactCenterX() - inner, bounds.exactCenterY() - inner, bounds.exactCenterX() + inner, bounds.exactCenterY() + inner), 0f, 270f, false, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
