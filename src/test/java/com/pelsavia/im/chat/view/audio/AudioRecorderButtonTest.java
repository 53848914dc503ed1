/*
 * Drives AudioRecorderButton through synthetic touches on Robolectric's main looper, along with
 * the waveform view and VoicePlayer. setUp grants the record permission and attaches the button to
 * an activity. It records each state change in states and each finish outcome in outcomes, so a
 * test can check the whole sequence after its touches. touch idles the looper after each event,
 * and hold moves the clock forward to stand for time spent holding.
 */
package com.pelsavia.im.chat.view.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.pelsavia.base.audio.VoicePlayer;

import unnamed.VoicePlayListener;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderButtonTest {
    private AudioRecorderButton button;
    private final List<String> outcomes = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new AudioRecorderButton(activity);
        activity.setContentView(button);
        button.setChangeStateListener(states::add);
        button.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishListener() {
            @Override
            public void onSuccess(String filePath) {
                // Only the name of the parent folder of the recorded file is kept. The assertions
                // expect it to be "voice".
                outcomes.add("sent " + new File(filePath).getParentFile().getName());
            }

            @Override
            public void onError() {
                outcomes.add("error");
            }

            @Override
            public void onDenied() {
                outcomes.add("denied");
            }

            @Override
            public void onStop(boolean recordTooShort) {
                outcomes.add(recordTooShort ? "too short" : "cancelled");
            }
        });
    }

    private void touch(int action, float y) {
        button.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
        // Idles the looper after each event so that work posted by the touch runs before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void hold(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aHeldPressRecordsAndTheReleaseSendsTheFile() {
        touch(MotionEvent.ACTION_DOWN, 10);
        hold(1500);
        touch(MotionEvent.ACTION_MOVE, -200);
        touch(MotionEvent.ACTION_MOVE, 10);
        touch(MotionEvent.ACTION_UP, 10);
        // Press, move far up, move back and release give the states 2, 4, 3 and 5 in that order.
        // The return to y 10 before release means the recording is sent, not cancelled.
        assertEquals(List.of(2, 4, 3, 5), states);
        assertEquals(List.of("sent voice"), outcomes);
    }

    @Test
    public void aReleaseFarAboveTheButtonCancelsJustAboveSendsAndAShortPressIsRefused() {
        touch(MotionEvent.ACTION_DOWN, 10);
        hold(1500);
        touch(MotionEvent.ACTION_UP, -200);
        touch(MotionEvent.ACTION_DOWN, 10);
        hold(1500);
        // A small rise to y -20 counts as still on the button, so this release sends, unlike the
        // release at -200.
        touch(MotionEvent.ACTION_MOVE, -20);
        touch(MotionEvent.ACTION_UP, -20);
        touch(MotionEvent.ACTION_DOWN, 10);
        hold(300);
        touch(MotionEvent.ACTION_UP, 10);
        assertEquals(List.of("cancelled", "sent voice", "too short"), outcomes);
        // The button is left in state 5 after each of the three outcomes.
        assertEquals(5, button.state);
    }

    @Test
    public void recordingStopsByItselfAtTheLimitAndTheLateReleaseDoesNothing() {
        touch(MotionEvent.ACTION_DOWN, 10);
        hold(59_000);
        assertTrue(outcomes.isEmpty());
        // Nothing happens up to 59 s. By 60.5 s the recording has finished without a release and
        // was sent once.
        hold(1_500);
        assertEquals(List.of("sent voice"), outcomes);
        touch(MotionEvent.ACTION_UP, 10);
        assertEquals(1, outcomes.size());
        // The release that comes after the automatic stop adds no outcome and leaves pressed
        // false.
        assertFalse(button.pressed);
    }

    @Test
    public void theWaveformHasMoreBarsForLongerMessagesAndFillsWithPlayback() {
        AudioPlayingView view = new AudioPlayingView(button.getContext());
        view.setVoiceLength(0);
        // A length of 0 still gets 3 bars, and 15 gets 12 bars.
        assertEquals(3, view.barCount);
        view.setVoiceLength(15);
        assertEquals(12, view.barCount);
        assertEquals(25, view.generateBars(75).size());
        view.updatePlayProgress(5);
        // Progress given before startPlaying is ignored.
        assertEquals(0, view.playedCount);
        view.startPlaying();
        view.updatePlayProgress(5);
        // 5 of 15 seconds, a third of the way, fills 4 of the 12 bars. Progress of 99 stops at all
        // 12 bars.
        assertEquals(4, view.playedCount);
        view.updatePlayProgress(99);
        assertEquals(12, view.playedCount);
    }

    @Test
    public void aVoiceMessagePlaysWithItsProgressToTheEnd() throws Exception {
        File voice = new File(button.getContext().getCacheDir(), "voice.m4a");
        voice.createNewFile();
        // The empty file gets a 2500 ms duration from ShadowMediaPlayer, so playback runs on the
        // simulated clock with no real audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        List<String> heard = new ArrayList<>();
        VoicePlayer.getInstance().play(new VoicePlayListener() {
            @Override
            public void onStart(String fp) {
                heard.add("start " + fp);
            }

            @Override
            public void onProgress(String fp, int progress) {
                heard.add(progress + "s");
            }

            @Override
            public void onComplete(String fp) {
                heard.add("end " + fp);
            }
        }, "fp1", voice.getPath(), button.getContext(), true);
        hold(1000);
        assertTrue(VoicePlayer.getInstance().isPlaying());
        hold(2000);
        // Over 3 s of simulated time, the 2.5 s clip reports its start, progress at 1 s and 2 s,
        // then its end, and stops playing.
        assertEquals(List.of("start fp1", "1s", "2s", "end fp1"), heard);
        assertFalse(VoicePlayer.getInstance().isPlaying());
    }
}
