/*
 * Records one voice message at a time from the microphone into an MPEG-4/AAC file under the app
 * cache's voice folder, reporting to whichever listener is set. A non-null recorder marks a
 * recording in progress, so startRecord is ignored while one runs, and stopRecord or cancelRecord
 * are ignored when none does. While recording, a main-thread tick every 100 ms reports elapsed
 * time and level. Both stopRecord and cancelRecord go through finish, which cancels the tick and
 * always releases and clears the recorder. The listener can be swapped at any time, and each
 * callback checks it for null.
 */
package unnamed;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;

/** Records voice messages from the microphone into AAC files in the cache, one at a time, for one listener. */
public class AudioRecordManager {
    /**
     * A stop earlier than this discards the file and reports onTooShort instead of onComplete.
     */
    public static final long MIN_DURATION_MS = 1000;
    private static final long TICK_MS = 100;
    private static final AudioRecordManager INSTANCE = new AudioRecordManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRecordListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startedAt;

    /**
     * Reschedules itself only while a recorder exists, so clearing the recorder in finish also
     * ends the loop.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            if (listener != null) {
                listener.onRecordTime(SystemClock.uptimeMillis() - startedAt);
                listener.onVolume(level());
            }
            // the listener may have stopped the recording
            if (recorder != null) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public static AudioRecordManager getInstance() {
        return INSTANCE;
    }

    public void setRecordListener(AudioRecordListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (recorder != null) {
            return;
        }
        File dir = new File(Utils.getApp().getCacheDir(), "voice");
        // The name comes from wall-clock milliseconds, so two recordings in the same millisecond
        // would share a file.
        file = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            dir.mkdirs();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            if (listener != null) {
                // onPrepared fires before start, so a start failure reaches the listener as
                // onPrepared followed by onError.
                listener.onPrepared();
            }
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Releasing and clearing the recorder here lets the next startRecord try again, and
            // the partial file is removed.
            recorder.release();
            recorder = null;
            file.delete();
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onStart();
        }
        handler.postDelayed(tick, TICK_MS);
    }

    /** Ends the recording: onComplete with the file, onTooShort under the minimum, onError when the recorder fails. */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        // Measured before finish, on the same uptime clock as startedAt.
        long duration = SystemClock.uptimeMillis() - startedAt;
        boolean saved = finish();
        // Too short takes precedence: a 600 ms recording reports onTooShort even when stop also
        // failed.
        if (duration < MIN_DURATION_MS || !saved) {
            file.delete();
            if (listener != null) {
                if (duration < MIN_DURATION_MS) {
                    listener.onTooShort();
                } else {
                    listener.onError();
                }
            }
        } else if (listener != null) {
            listener.onComplete(file.getAbsolutePath());
        }
    }

    public void cancelRecord() {
        if (recorder == null) {
            return;
        }
        finish();
        file.delete();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Returns false when stop throws, for example when nothing was recorded; release runs either
     * way through finally.
     */
    private boolean finish() {
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    private int level() {
        try {
            // getMaxAmplitude peaks at 32767, so with integer division 16384 gives 147456 / 32767
            // = 4, and only the full 32767 reaches 9.
            return recorder.getMaxAmplitude() * 9 / 32767;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
