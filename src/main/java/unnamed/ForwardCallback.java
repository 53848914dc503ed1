package unnamed;

import com.pelsavia.imsdk.http.HttpData;

/** A forward's outcome, on the main thread: the server's refusal (null when no reply came) when it failed. */
public interface ForwardCallback {
    void onResult(boolean success, HttpData refusal);
}
