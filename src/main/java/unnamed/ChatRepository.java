package unnamed;

import com.pelsavia.imsdk.netty.model.MsgBean;

/** The messages the SDK holds, as the screens change them. */
public class ChatRepository {
    private static final ChatRepository INSTANCE = new ChatRepository();

    public static ChatRepository getInstance() {
        return INSTANCE;
    }

    /** Sets the send state (MsgBean.STATUS_*) of the chat's message fp. */
    public void updateMessageState(String chatId, String fp, int state) {
        MsgBean msg = AppSession.getInstance().findMessage(chatId, fp);
        if (msg != null) {
            msg.setSendStatus(state);
        }
    }
}
