package unnamed;

/** Hears the IM link signed in again after a drop, on the main thread. */
public interface ReconnectListener {
    void onReconnected();
}
