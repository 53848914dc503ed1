package unnamed;

import com.pelsavia.base.http.HttpExceptionHandler;

import okhttp3.Call;

/** Listens to a request: its start and end (HTTP only) and its outcome; a failure is reported to the user, the rest does nothing unless overridden. */
public class RequestHolder<T> {
    public void onStart(Call call) {
    }

    public void onSucceed(T result) {
    }

    public void onFail(Exception e) {
        HttpExceptionHandler.resolveException(e);
    }

    public void onEnd(Call call) {
    }
}
