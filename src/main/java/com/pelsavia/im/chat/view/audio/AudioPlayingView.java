/*
 * Draws a voice message as a row of rounded bars and shows playback progress over them. Bars come
 * from setVoiceData or updateBars, which take a list that generateBars can make, or from
 * setVoiceLength, which makes random bars itself. Each of these sets barCount and requests layout,
 * and onMeasure derives the width from barCount. startPlaying recolours the bars to bottomColor,
 * and updatePlayProgress then sets how many leading bars onDraw repaints in topColor. stopPlaying
 * returns every bar to topColor. The setters replace a zero length with 1, so the progress
 * division has a nonzero divisor.
 */
package com.pelsavia.im.chat.view.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelsavia.im.chat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class AudioPlayingView extends View {

    /**
     * Upper bound for the bar heights made by generateBars; read from the pointer_max_height
     * attribute.
     */
    public float maxBarHeight;
    public float barWidth;
    public float barPadding;
    public Paint barPaint;
    /**
     * Number of bars, used for the measured width and for progress. Read from the pointer_num
     * attribute, then replaced by each bar setter.
     */
    public int barCount = 7;
    /**
     * Scratch x position reused by both drawing loops.
     */
    public float cursorX;
    public float baseLineY; // 底部基准线
    public int bottomColor;   // 还没有播完的底部波形的颜色
    public int topColor;  // 前面已经选过的波形的颜色
    public Timer timer;
    public Paint playedPaint;//已经播放过的paint
    public List<AudioBar> bars;//波形图
    public int duration = 0;//声音的总长度 秒数
    public int playPosition = 0;
    public float progressRatio = 0;//进度比例值=barCount/duration

    public boolean playing = false;
    /**
     * Count of leading bars painted as played, from 0 to barCount; drawn only while playing.
     */
    public int playedCount = 0;

    public void setVoiceData(int duration, List<AudioBar> voiceBars) {
        // A zero length becomes 1 so that progressRatio and later progress updates divide by a
        // nonzero value.
        if (duration == 0) {
            duration = 1;
        }
        // Loading new data turns off the played overlay and clears progress before the bars are
        // swapped.
        this.playing = false;
        this.duration = duration;
        resetState();
        barCount = voiceBars.size();
        progressRatio = barCount / (float) duration;
        bars.clear();
        bars.addAll(voiceBars);
        // A new measure is needed because the width depends on barCount.
        requestLayout();
    }

    /**
     * Called at the end of every constructor, after any attribute reads, so barPaint starts in
     * topColor; bars, both paints and timer exist from then on.
     */
    public final void initPaints() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true); // 开启抗锯齿
        barPaint.setColor(topColor);
        bars = new ArrayList<>();
        playedPaint = new Paint();
        playedPaint.setAntiAlias(true);// 开启抗锯齿
        timer = new Timer();
    }

    public AudioPlayingView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Does the same reset as setVoiceData, but makes its own random bars from the length alone.
     */
    public void setVoiceLength(int duration) {
        if (duration == 0) {
            duration = 1;
        }
        playing = false;
        this.duration = duration;
        resetState();
        // The bar count grows with the length in steps: 1 s gives 3 bars, 7 s gives 9, 45 s gives
        // 20, and 60 s or more gives 25.
        if (duration <= 1) {
            barCount = 3;
        } else if (duration == 2) {
            barCount = 5;
        } else if (duration < 5) {
            barCount = 7;
        } else if (duration < 10) {
            barCount = 9;
        } else if (duration < 20) {
            barCount = 12;
        } else if (duration < 30) {
            barCount = 15;
        } else if (duration < 40) {
            barCount = 18;
        } else if (duration < 50) {
            barCount = 20;
        } else if (duration < 60) {
            barCount = 23;
        } else {
            barCount = 25;
        }
        progressRatio = barCount / (float) duration;
        bars.clear();
        Random random = new Random();
        for (int i = 0; i < barCount; i++) {
            // Each height is a random tenth from 10% to 100% of the current content height, so the
            // result depends on the size the view has when this runs.
            float height = (float) ((random.nextInt(10) + 1) * 0.1 * (getHeight() - getPaddingBottom() - getPaddingTop()));
            bars.add(new AudioBar(height));
        }
        requestLayout();
    }

    public AudioPlayingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayingView);
        // Each attribute left out of XML falls back to the default given here; the bar count
        // defaults to 1 until bars are set.
        bottomColor = typedArray.getColor(R.styleable.AudioPlayingView_pointer_bottom_color, Color.parseColor("#cccccc"));
        topColor = typedArray.getColor(R.styleable.AudioPlayingView_pointer_top_color, Color.parseColor("#4791FF"));
        barWidth = typedArray.getDimension(R.styleable.AudioPlayingView_pointer_width, 5f);
        maxBarHeight = typedArray.getDimension(R.styleable.AudioPlayingView_pointer_max_height, 5f);
        barPadding = typedArray.getDimension(R.styleable.AudioPlayingView_pointer_padding, 5f);
        barCount = typedArray.getInt(R.styleable.AudioPlayingView_pointer_num, 1);
        initPaints();
    }

    public AudioPlayingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayingView);
        bottomColor = typedArray.getColor(R.styleable.AudioPlayingView_pointer_bottom_color, Color.parseColor("#cccccc"));
        topColor = typedArray.getColor(R.styleable.AudioPlayingView_pointer_top_color, Color.parseColor("#4791FF"));
        barWidth = typedArray.getDimension(R.styleable.AudioPlayingView_pointer_width, 5f);
        maxBarHeight = typedArray.getDimension(R.styleable.AudioPlayingView_pointer_max_height, 5f);
        barPadding = typedArray.getDimension(R.styleable.AudioPlayingView_pointer_padding, 5f);
        barCount = typedArray.getInt(R.styleable.AudioPlayingView_pointer_num, 1);
        initPaints();
    }

    //恢复到初始状态
    public void resetState() {
        // Leaves playing unchanged; callers set it themselves before calling.
        playPosition = 0;
        progressRatio = 0;
        playedCount = 0;
        barPaint.setColor(topColor);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width fits the bars exactly: 9 bars of width 5 with padding 5 give 90 px plus
        // horizontal padding. The height is whatever the parent measured.
        int size = (int) (barCount * (barWidth + barPadding) + getPaddingStart() + getPaddingEnd());
        setMeasuredDimension(size, getMeasuredHeight());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bars are drawn upward from this bottom edge of the content area.
        baseLineY = getHeight() - getPaddingBottom();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        cursorX = getPaddingLeft() + 0f;
        for (int i = 0; i < bars.size(); i++) {
            // The first pass draws every bar in barPaint, which is bottomColor while playing and
            // topColor otherwise.
            canvas.drawRoundRect(cursorX, baseLineY - bars.get(i).getHeight(), cursorX + barWidth, baseLineY, 2.5f, 2.5f, barPaint);
            cursorX += (barPadding + barWidth);
        }
        // The second pass repaints the first playedCount bars with playedPaint as square-cornered
        // rectangles, so the played bars show in topColor.
        if (playing && playedCount > 0) {
            cursorX = getPaddingLeft() + 0f;
            for (int i = 0; i < playedCount; i++) {
                canvas.drawRect(cursorX, baseLineY - bars.get(i).getHeight(), cursorX + barWidth, baseLineY, playedPaint);
                cursorX += (barPadding + barWidth);
            }
        }
    }

    public void stopPlaying() {
        playing = false;
        barPaint.setColor(topColor);
        invalidate();
    }

    public void startPlaying() {
        playing = true;
        // Unplayed bars switch to bottomColor, and played ones are overdrawn in topColor once
        // progress arrives.
        barPaint.setColor(bottomColor);
        playedPaint.setColor(topColor);
        invalidate();
    }

    public void updatePlayProgress(int elapsedTime) {
        if (!playing) {
            return;
        }
        //1.总长度  2.当前播放时间
        elapsedTime = elapsedTime > duration ? duration : elapsedTime;
        // The elapsed time has already been capped at the length, so the ratio stays within 0 to
        // 1.
        float ratio = elapsedTime / (float) duration;
        // Truncates toward zero: 4 s of a 10 s message with 9 bars gives 0.4 × 9 = 3.6, so 3 bars
        // show as played.
        playedCount = (int) (ratio * barCount);
        if (playedCount >= barCount) {
            playedCount = barCount;
        }
        invalidate();
    }

    /**
     * Swaps in new bars like setVoiceData, but leaves playing, playedCount and the bar paint
     * colour as they are.
     */
    public void updateBars(int voiceLength, List<AudioBar> voiceBars) {
        if (voiceLength == 0) {
            voiceLength = 1;
        }
        duration = voiceLength;
        barCount = voiceBars.size();
        progressRatio = barCount / (float) duration;
        bars.clear();
        bars.addAll(voiceBars);
        requestLayout();
    }

    /**
     * Uses the same length-to-count steps as setVoiceLength but scales the heights by
     * maxBarHeight. It changes no field of the view, so the list can be kept and passed to
     * setVoiceData or updateBars later.
     */
    public List<AudioBar> generateBars(int voiceLength) {
        List<AudioBar> bars = new ArrayList<>();
        int barCount = 7;
        if (voiceLength <= 1) {
            barCount = 3;
        } else if (voiceLength == 2) {
            barCount = 5;
        } else if (voiceLength < 5) {
            barCount = 7;
        } else if (voiceLength < 10) {
            barCount = 9;
        } else if (voiceLength < 20) {
            barCount = 12;
        } else if (voiceLength < 30) {
            barCount = 15;
        } else if (voiceLength < 40) {
            barCount = 18;
        } else if (voiceLength < 50) {
            barCount = 20;
        } else if (voiceLength < 60) {
            barCount = 23;
        } else {
            barCount = 25;
        }
        Random random = new Random();
        for (int i = 0; i < barCount; i++) {
            float height = (float) ((random.nextInt(10) + 1) * 0.1 * maxBarHeight);
            bars.add(new AudioBar(height));
        }
        return bars;
    }

    /**
     * Holds one bar's height in pixels, measured up from baseLineY.
     */
    public class AudioBar {

        public float height;

        public AudioBar(float height) {
            this.height = height;
        }

        public float getHeight() {
            return height;
        }

    }
}
