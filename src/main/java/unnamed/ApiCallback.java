package unnamed;

/** An HttpCallback that callers subclass by name. */
public class ApiCallback<T> extends HttpCallback<T> {
    public ApiCallback(RequestHolder<T> holder) {
        super(holder);
    }
}
