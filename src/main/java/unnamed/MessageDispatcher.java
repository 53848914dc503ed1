/*
 * Fans out messages sent outside a chat screen to app-wide listeners. dispatchMessage first makes
 * sure the session has this dispatcher's relay for that chat, then calls onNewMessage on every
 * registered listener; the relay forwards each onMessageResult the session gives it to the same
 * listeners.
 */
package unnamed;

import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands messages sent outside a chat screen to app-wide listeners: dispatchMessage tells them of
 * the message at once (onNewMessage) and, through the session, of its send outcome (onMessageResult).
 */
public class MessageDispatcher {
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keys of session instance and chat that already have the relay, so each pair registers it
     * once.
     */
    private final Set<String> heardChats = ConcurrentHashMap.newKeySet();
    /**
     * Overrides only onMessageResult, so new-message callbacks the session sends here do nothing.
     */
    private final MessageListener relay = new MessageListener() {
        @Override
        public void onMessageResult(MsgBean msg, int state) {
            for (MessageListener listener : listeners) {
                listener.onMessageResult(msg, state);
            }
        }
    };

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public void dispatchMessage(MsgBean msg) {
        if (heardChats.add(AppSession.getInstance().hashCode() + "/" + msg.targetId)) {
            AppSession.getInstance().addNewMessageListener(msg.targetId, relay);
        }
        for (MessageListener listener : listeners) {
            listener.onNewMessage(msg, msg.targetId);
        }
    }
}
