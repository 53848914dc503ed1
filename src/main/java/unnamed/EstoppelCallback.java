package unnamed;

/** A group's mute state for the signed-in user, on the main thread. */
public interface EstoppelCallback {
    /** memberEstoppel: when the user's own mute ends (ms), -1 for ever; currentTime: the server's now. */
    void onResult(boolean isGroupEstoppel, boolean isEstoppel, long currentTime, long memberEstoppel);

    void onFail(int errorCode, String errorMessage);
}
