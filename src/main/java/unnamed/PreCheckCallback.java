package unnamed;

import com.pelsavia.imsdk.http.api.MessageForwardPreCheckApi;

import java.util.List;

/** The server's precheck of a forward, on the main thread: the chats it refuses (empty: none), or its failure. */
public interface PreCheckCallback {
    void onResult(List<MessageForwardPreCheckApi.Response> refused);

    void onFail(int code, String message);
}
