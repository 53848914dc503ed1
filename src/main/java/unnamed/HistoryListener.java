package unnamed;

import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;

/** Hears the history AppSession.loadHistory loads for a chat, on the main thread. */
public interface HistoryListener {
    /** A page came in: every message of the chat held now, oldest first. */
    void onHistoryLoaded(List<MsgBean> list, int unreadCount);

    /** No page came in (finished: no older message is left); list is what is held. */
    void onLoadFinished(List<MsgBean> list, boolean finished);

    /** The chat has no message. */
    void onEmpty();
}
