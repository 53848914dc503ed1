package unnamed;

/** Hears the total of unread messages over all chats, on the main thread. */
public interface UnreadCountCallback {
    void onUnreadCount(int count);
}
