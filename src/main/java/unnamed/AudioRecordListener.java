package unnamed;

/** Hears one recording of AudioRecordManager, on the main thread. */
public interface AudioRecordListener {
    void onPrepared();

    void onStart();

    /** Every tick while recording: the time recorded so far, in ms. */
    void onRecordTime(long recordTime);

    /** Every tick while recording: the microphone's level, 0 to 9. */
    void onVolume(int volume);

    void onComplete(String filePath);

    /** Stopped before AudioRecordManager.MIN_DURATION_MS; the file is deleted. */
    void onTooShort();

    /** Cancelled; the file is deleted. */
    void onCancel();

    void onError();
}
