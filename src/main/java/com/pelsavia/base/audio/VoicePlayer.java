/*
 * Plays voice files through one MediaPlayer owned by the single shared instance. play stops
 * whatever is playing and prepares and starts the new file synchronously. It then tells the
 * listener onStart and posts a tick that reports the position in whole seconds once a second while
 * playback runs. Completion, or a failure to start, goes through finished, which releases the
 * player and then reports onComplete with the message's fp.
 */
package com.pelsavia.base.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import unnamed.VoicePlayListener;

/** Plays voice messages from their files, one at a time: a new one stops the one playing. */
public class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private VoicePlayListener listener;
    private String playingFp;

    /**
     * Reschedules itself only while playing, so a pause or a stop ends the chain; a position of
     * 2500 ms is reported as 2.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                listener.onProgress(playingFp, player.getCurrentPosition() / 1000);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    /** showSound: out of the loudspeaker, else as a call is heard. */
    public void play(VoicePlayListener listener, String msgFp, String localPath, Context context, boolean showSound) {
        stop();
        this.listener = listener;
        this.playingFp = msgFp;
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(showSound ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build());
            mediaPlayer.setDataSource(localPath);
            // Passing the player lets finished ignore a completion from a player that a later play
            // has already replaced.
            mediaPlayer.setOnCompletionListener(mp -> finished(mp));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // A file that can't be prepared is reported as complete, and onStart is not called.
            finished(mediaPlayer);
            return;
        }
        listener.onStart(msgFp);
        handler.postDelayed(tick, 1000);
    }

    private void finished(MediaPlayer mediaPlayer) {
        if (player != mediaPlayer) {
            return;
        }
        String fp = playingFp;
        // Saved before stop so that the right listener and fp are told, even if onComplete starts
        // a new play that replaces these fields.
        VoicePlayListener told = listener;
        stop();
        told.onComplete(fp);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(tick);
        }
    }

    /** Stops and lets go of the message playing, telling no one. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void onDestroy() {
        stop();
        listener = null;
    }
}
