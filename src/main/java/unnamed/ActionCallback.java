package unnamed;

/** The outcome of a write the server has to accept, on the main thread. */
public interface ActionCallback {
    void onSuccess();

    void onFail(int code, String message);
}
