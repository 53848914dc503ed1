package unnamed;

import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;

/** The messages the session holds, by chat. */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /** The chat's newest held message, or null. */
    public MsgBean getLastMessage(String chatId) {
        AppSession session = AppSession.getInstance();
        List<MsgBean> held = session == null ? null : session.heldMessages(chatId);
        return held == null || held.isEmpty() ? null : held.get(held.size() - 1);
    }

    /** Whether the session holds the chat's message with this fp. */
    public boolean containsMessage(String chatId, String fp) {
        AppSession session = AppSession.getInstance();
        return session != null && session.findMessage(chatId, fp) != null;
    }
}
