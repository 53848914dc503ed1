/*
 * Turns touch gestures into calls on the shared AudioRecordManager, and turns the manager's
 * callbacks into state numbers for stateListener and outcomes for finishListener. Each press asks
 * for the record permission again. Recording starts in the grant callback only if the finger is
 * still down. The release then stops or cancels it, unless the length check in onRecordTime has
 * stopped it first. Manager callbacks reset the button to state 5 before telling finishListener
 * about success, error, cancel or a too-short take. Recording time and volume go to an optional
 * duration TextView and an optional VoicePlayingIcon.
 */
package com.pelsavia.im.chat.view.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import unnamed.LogUtil;
import com.pelsavia.im.chat.R;

import java.util.List;

import unnamed.AudioRecordListener;
import unnamed.AudioRecordManager;
import unnamed.RecordPermissionHelper;

/**
 * Hold-to-record button. A press starts recording once the record permission is granted, a release
 * stops it, and a release more than 150 px above the top edge cancels it. Each state change is
 * reported through stateListener.
 */
public class AudioRecorderButton extends AppCompatButton {

    /**
     * Last value passed to setState. It starts at 1, becomes 2 when recording starts, 3 or 4
     * during moves, and 5 on every reset.
     */
    public int state = 1;

    /**
     * 录音最大时长
     */
    public long maxDurationMs = 60200;

    public StateListener stateListener;

    public AudioFinishListener finishListener;

    /**
     * True between a press and its release. It is read in the asynchronous permission callback, so
     * a release that comes before the grant starts nothing.
     */
    public boolean pressed = false;

    /**
     * Result of the latest permission request; move and release handling do nothing until it is
     * true.
     */
    public boolean permissionGranted = false;

    /**
     * Cleared on each press and set once a stop or cancel has been sent for that press.
     */
    public boolean stopRequested = false;

    public AudioRecordListener recordCallback = new AudioRecordListener() {
        @Override
        public void onRecordTime(long recordTime) {
            LogUtil.dTag("AudioRecorderButton", "录制时间" + recordTime);
            showDuration(recordTime);
            // stopRequested makes the automatic stop at maxDurationMs happen only once, and it
            // keeps the release handler from stopping a second time.
            if (recordTime >= maxDurationMs && !stopRequested) {
                stopRequested = true;
                AudioRecordManager.getInstance().stopRecord();
            }
        }

        @Override
        public void onCancel() {
            LogUtil.dTag("AudioRecorderButton", "录制取消");
            // A cancel reported by the manager is passed on as a stop that was not too short.
            stopRecord(false);
        }

        @Override
        public void onComplete(String filePath) {
            LogUtil.dTag("AudioRecorderButton", "录制完成路径：" + filePath);
            // The button is reset before the listener runs, so the listener sees state 5 already
            // set.
            resetState();
            if (finishListener != null) {
                finishListener.onSuccess(filePath);
            }
        }

        @Override
        public void onError() {
            LogUtil.dTag("AudioRecorderButton", "录制错误");
            onRecordError();
        }

        @Override
        public void onVolume(int volume) {
            if (voiceImage != null) {
                // The volume is passed unchanged to the icon as its animation phase.
                voiceImage.updateAnimation(volume);
            }
        }

        @Override
        public void onTooShort() {
            LogUtil.dTag("AudioRecorderButton", "录制时间太短");
            stopRecord(true);
        }

        @Override
        public void onStart() {
            LogUtil.dTag("AudioRecorderButton", "录制开始");
        }

        @Override
        public void onPrepared() {
        }
    };

    /**
     * Also notifies stateListener, because the reset goes through setState.
     */
    public final void resetState() {
        pressed = false;
        setState(5);
    }

    public TextView durationText;

    public VoicePlayingIcon voiceImage;

    public final void showDuration(long recordTime) {
        if (durationText != null) {
            // Integer division shows whole seconds, so 4999 ms is shown as 4.
            String s = getResources().getString(R.string.audio_length, recordTime / 1000 + "");
            durationText.setText(s);
        }
    }

    public final void onRecordError() {
        resetState();
        if (finishListener != null) {
            finishListener.onError();
        }
    }

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each button registers its callback with the shared manager instance when it is
        // constructed, and again when it starts recording.
        AudioRecordManager.getInstance().setRecordListener(recordCallback);
    }

    /**
     * Notifies on every call, including repeats of the same state, which happen on every move
     * event.
     */
    public final void setState(int state) {
        this.state = state;
        if (stateListener != null) {
            this.stateListener.onStateChanged(state);
        }
    }

    public void setAudioFinishRecorderListener(AudioFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled button keeps the default touch handling and does not record.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {//根据当前状态和手指位置进行不同处理
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN://多点开始
                pressed = true;
                stopRequested = false;
                // The permission answer may come after the finger has lifted, which is why the
                // grant callback checks pressed.
                RecordPermissionHelper.request(new RecordPermissionHelper.Callback() {
                    @Override
                    public void onGranted(@NonNull List<String> grantedPermissions) {
                        permissionGranted = true;
                        //仍按住时开始录制
                        if (pressed) {
                            AudioRecorderButton.this.setState(2);
                            // The shared manager reports to the button that records, not the last one made.
                            AudioRecordManager.getInstance().setRecordListener(recordCallback);
                            AudioRecordManager.getInstance().startRecord();
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> grantedPermissions) {
                        permissionGranted = false;
                        // A denial resets the button to state 5 and reports onDenied to
                        // finishListener.
                        cancelRecord();
                        super.onDenied(deniedPermissions, grantedPermissions);
                    }
                });
                // The press must be consumed to receive the move and release events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                //滑动距离
                if (permissionGranted && pressed) {
                    // getY is relative to the view's top edge. A finger 200 px above it gives -200
                    // + 150 < 0 and state 4, while 100 px above gives 50 and state 3.
                    if (event.getY() + 150 < 0) {
                        this.setState(4);//上滑距离过长
                    } else {
                        this.setState(3);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                pressed = false;
                if (permissionGranted) {
                    // Skipped when onRecordTime has already stopped the recording at the length
                    // limit.
                    if (!stopRequested) {
                        stopRequested = true;
                        // A release more than 150 px above the top edge cancels, as the reported
                        // state (4) shows; nearer, the recording is sent.
                        if (event.getY() + 150 < 0) {
                            AudioRecordManager.getInstance().cancelRecord();
                        } else {
                            AudioRecordManager.getInstance().stopRecord();
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called only when the permission is denied.
     */
    public final void cancelRecord() {
        resetState();
        if (finishListener != null) {
            finishListener.onDenied();
        }
    }

    /**
     * Shared end path for cancels from the manager (false) and for takes that are too short
     * (true).
     */
    public final void stopRecord(boolean recordTooShort) {
        resetState();
        if (finishListener != null) {
            finishListener.onStop(recordTooShort);
        }
    }

    /**
     * 录音结束的回调接口
     */
    public interface AudioFinishListener {

        /**
         * 录制成功回调
         */
        void onSuccess(String filePath);

        /**
         * 录制失败回调
         */
        void onError();

        /**
         * 录制权限被拒绝
         */
        void onDenied();

        /**
         * 录制被终止或者录制时间太短
         *
         * @param recordTooShort true，表示录制时间太短
         */
        void onStop(boolean recordTooShort);
    }

    /**
     * 录制状态变化的回调接口
     */
    public interface StateListener {
        /**
         * Called with 2, 3, 4 or 5, the values this class passes to setState.
         */
        void onStateChanged(int state);
    }

    public void setChangeStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * May stay null; showDuration checks for null before writing.
     */
    public void setDurationText(TextView durationText) {
        this.durationText = durationText;
    }

    /**
     * May stay null, and volume updates are then dropped.
     */
    public void setVoiceImage(VoicePlayingIcon voiceImage) {
        this.voiceImage = voiceImage;
    }
}
