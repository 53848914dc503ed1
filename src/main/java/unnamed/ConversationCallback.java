package unnamed;

import com.pelsavia.imsdk.db.greendao.ConversationEntity;

/** The outcome of a change to a conversation, on the main thread. */
public interface ConversationCallback {
    void onSuccess(ConversationEntity conversation);

    void onFail(int code, String message);
}
