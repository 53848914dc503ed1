package unnamed;

/** Hears the playing of one voice message (by its fp), on the main thread. */
public interface VoicePlayListener {
    void onStart(String fp);

    /** Every second while playing: the seconds played. */
    void onProgress(String fp, int progress);

    /** Played to its end, or could not be played. */
    void onComplete(String fp);
}
