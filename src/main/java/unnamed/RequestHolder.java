package unnamed;

import okhttp3.Call;

/** Listens to a request: its start and end (HTTP only) and its outcome; each does nothing unless overridden. */
public class RequestHolder<T> {
    public void onStart(Call call) {
    }

    public void onSucceed(T result) {
    }

    public void onFail(Exception e) {
    }

    public void onEnd(Call call) {
    }
}
