package unnamed;

import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.pelsavia.call.http.HttpHelper;

/** Starts a one-to-one call from a chat: rings the peer (mode 0 video, 1 voice, as group calls are read) through HttpHelper. */
public class ChatOperator {
    private static final ChatOperator INSTANCE = new ChatOperator();

    public static ChatOperator getInstance() {
        return INSTANCE;
    }

    /** Rings chatId; a refusal is shown. */
    public void startCall(String chatId, String chatName, String chatAvatar, boolean isVideo) {
        CallManager.step(() -> HttpHelper.INSTANCE.requestSingleCall(ApplicationLifecycle.getInstance(), isVideo ? 0 : 1, chatId), call -> {
        }, (code, message) -> ToastUtils.show(message));
    }
}
