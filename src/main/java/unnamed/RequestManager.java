/*
 * Fixes an owner and an HTTP method. createRequest hands both, with the API, to a new PostRequest,
 * and one manager can make any number of requests.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

/** Starts an HTTP request (POST or GET) tied to an owner's lifecycle. */
public class RequestManager {
    private final LifecycleOwner owner;
    private final String method;

    private RequestManager(LifecycleOwner owner, String method) {
        this.owner = owner;
        this.method = method;
    }

    public static RequestManager post(LifecycleOwner owner) {
        // PostRequest checks only for "GET". Any other method string is sent as a POST with a
        // body.
        return new RequestManager(owner, "POST");
    }

    public static RequestManager get(LifecycleOwner owner) {
        return new RequestManager(owner, "GET");
    }

    public PostRequest createRequest(ApiRequest api) {
        return new PostRequest(owner, method, api);
    }
}
