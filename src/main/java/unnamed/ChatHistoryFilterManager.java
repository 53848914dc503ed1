package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sender filter handed between a chat-history tab and the sender picker: the tab puts the ids
 * it filters by, the picker reads them, then saves the senders picked for the tab to read.
 * Readers get copies, so clearing the filter leaves what they read intact.
 */
public class ChatHistoryFilterManager {
    private static final ChatHistoryFilterManager INSTANCE = new ChatHistoryFilterManager();

    /** A sender picked: uid, the name shown and the avatar. */
    public static class FilterItem {
        private final String userId;
        private final String nickname;
        private final String avatar;

        public FilterItem(String userId, String nickname, String avatar) {
            this.userId = userId;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    private final Set<String> selectedUids = new HashSet<>();
    private final List<FilterItem> selectedUsers = new ArrayList<>();

    public static ChatHistoryFilterManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setSelectedUserIds(Set<String> uids) {
        selectedUids.clear();
        if (uids != null) {
            selectedUids.addAll(uids);
        }
    }

    public synchronized Set<String> getSelectedUids() {
        return new HashSet<>(selectedUids);
    }

    public synchronized void saveFilterItems(List<FilterItem> items) {
        selectedUsers.clear();
        selectedUsers.addAll(items);
    }

    public synchronized List<FilterItem> getSelectedUsers() {
        return new ArrayList<>(selectedUsers);
    }

    /** Forgets the ids and the senders. */
    public synchronized void clearFilter() {
        selectedUids.clear();
        selectedUsers.clear();
    }
}
