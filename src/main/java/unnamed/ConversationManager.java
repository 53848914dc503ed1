package unnamed;

import com.pelsavia.imsdk.db.greendao.ConversationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's recent-chat list, in memory: loaded from the server by
 * AppSession.loadConversations and kept up to date by the messages sent and received.
 */
public class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();

    private final Map<String, ConversationEntity> conversations = new ConcurrentHashMap<>();
    private volatile String ownerUid;
    private volatile boolean loaded;

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    /** The entry for the chat, or null. */
    public ConversationEntity getConversation(String chatId) {
        return chatId == null ? null : conversations.get(chatId);
    }

    /** The user's entries, pinned first, then the most recent first; empty for another user. */
    public List<ConversationEntity> getConversations(String userUid) {
        List<ConversationEntity> list = new ArrayList<>();
        if (userUid != null && userUid.equals(ownerUid)) {
            list.addAll(conversations.values());
        }
        list.sort((a, b) -> a.pinnedTime != b.pinnedTime ? Long.compare(b.pinnedTime, a.pinnedTime) : Long.compare(b.lastTime, a.lastTime));
        return list;
    }

    public void setDnd(String chatId, boolean dnd) {
        ConversationEntity c = getConversation(chatId);
        if (c != null) {
            c.dnd = dnd;
        }
    }

    /** 0 unpins. */
    public void setPinnedTime(String chatId, long pinnedTime) {
        ConversationEntity c = getConversation(chatId);
        if (c != null) {
            c.pinnedTime = pinnedTime;
        }
    }

    /** The user just sent to the chat at timeMs: the entry sorts as the most recent. */
    public void updateLocalSendTime(String chatId, long timeMs) {
        ConversationEntity c = getConversation(chatId);
        if (c != null && timeMs > c.lastTime) {
            c.lastTime = timeMs;
        }
    }

    boolean isLoaded(String userUid) {
        return loaded && userUid != null && userUid.equals(ownerUid);
    }

    /** Makes list the user's whole list, keeping the local pin and do-not-disturb settings. */
    synchronized void replaceAll(String userUid, List<ConversationEntity> list) {
        if (userUid == null || !userUid.equals(ownerUid)) {
            conversations.clear();
            ownerUid = userUid;
        }
        Map<String, ConversationEntity> old = new ConcurrentHashMap<>(conversations);
        conversations.clear();
        for (ConversationEntity c : list) {
            ConversationEntity held = old.get(c.peerUid);
            if (held != null) {
                c.pinnedTime = held.pinnedTime;
                c.dnd = held.dnd;
            }
            conversations.put(c.peerUid, c);
        }
        loaded = true;
    }

    /** Puts the entry in the user's list; returns whether the chat was new to it. */
    synchronized boolean put(String userUid, ConversationEntity c) {
        if (userUid == null || !userUid.equals(ownerUid)) {
            conversations.clear();
            ownerUid = userUid;
            loaded = false;
        }
        return conversations.put(c.peerUid, c) == null;
    }

    void remove(String chatId) {
        conversations.remove(chatId);
    }
}
