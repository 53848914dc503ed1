package unnamed;

import okhttp3.Call;

/**
 * A request's callback; its type argument is the type the reply is parsed into. What it does not
 * override goes to its holder.
 */
public class HttpCallback<T> {
    private final RequestHolder<T> holder;

    public HttpCallback(RequestHolder<T> holder) {
        this.holder = holder;
    }

    public void onStart(Call call) {
        holder.onStart(call);
    }

    public void onSucceed(T result) {
        holder.onSucceed(result);
    }

    public void onFail(Exception e) {
        holder.onFail(e);
    }

    public void onEnd(Call call) {
        holder.onEnd(call);
    }
}
