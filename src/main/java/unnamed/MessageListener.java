package unnamed;

import com.pelsavia.imsdk.netty.model.MsgBean;

/** Hears a chat's messages, on the main thread. */
public interface MessageListener {
    /** A message of the chat conversationId came in. */
    default void onNewMessage(MsgBean msg, String conversationId) {
    }

    /** A message sent in the chat has its outcome: MsgBean.STATUS_SENT or STATUS_FAILED. */
    default void onMessageResult(MsgBean msg, int state) {
    }
}
