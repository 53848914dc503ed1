package unnamed;

import com.pelsavia.imsdk.db.greendao.ConversationEntity;

/** Tells the recent-chat list's listeners that an entry changed (its pin, do-not-disturb or names). */
public class ConversationNotifier {
    public static void notifyChanged(ConversationEntity conversation) {
        if (conversation != null) {
            AppSession.getInstance().conversationUpdated(conversation);
        }
    }
}
