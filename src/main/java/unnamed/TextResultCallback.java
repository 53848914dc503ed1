package unnamed;

/** The outcome of a request that answers with a text (such as a new id), on the main thread. */
public interface TextResultCallback {
    void onSuccess(String text);

    void onFail(int code, String message);
}
