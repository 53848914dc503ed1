package unnamed;

import com.pelsavia.imsdk.db.greendao.ConversationEntity;

import java.util.List;

/** Hears the recent-chat list, on the main thread; each screen overrides what it needs. */
public interface ConversationListener {
    /** The list loaded: its size, every entry, and the entries with messages, newest first. */
    default void onLoaded(int countTotal, List<ConversationEntity> all, List<ConversationEntity> recent) {
    }

    default void onPageLoaded(List<ConversationEntity> page, List<ConversationEntity> unread, boolean hasPrevious, boolean hasMore) {
    }

    default void onPageChanged(List<ConversationEntity> page, boolean hasPrevious, boolean hasMore) {
    }

    /** The list changed: its size and every entry. */
    default void onChanged(int countTotal, List<ConversationEntity> all) {
    }

    /** One entry changed. */
    default void onUpdated(ConversationEntity entity) {
    }

    /** One entry changed: isFirst when it is new, isUnread when it has unread messages, isTop when pinned. */
    default void onConversationChanged(boolean isFirst, boolean isUnread, boolean isTop, ConversationEntity entity) {
    }

    default void onConversationRemoved(ConversationEntity entity) {
    }

    default void onCleared() {
    }
}
