package unnamed;

import com.pelsavia.call.http.api.PhoneCallApi;

/** Starts a one-to-one call from a chat: rings the peer (mode 1 video, 0 voice) over the IM link. */
public class ChatOperator {
    private static final ChatOperator INSTANCE = new ChatOperator();

    public static ChatOperator getInstance() {
        return INSTANCE;
    }

    /** Rings chatId; a refusal is shown. */
    public void setLock(String chatId, String chatName, String chatAvatar, boolean isVideo) {
        AppSession.request("/phone/requestCall", PhoneCallApi.PhoneCall.class, call -> {
        }, (code, message) -> ToastUtils.show(message), "to_id", chatId, "mode", isVideo ? 1 : 0);
    }
}
