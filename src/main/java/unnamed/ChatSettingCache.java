package unnamed;

import com.pelsavia.base.translate.TranslateEntity;
import com.pelsavia.base.translate.TranslateManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The settings of the chats open in memory, read once from their stores and refreshed when they change. */
public class ChatSettingCache {
    private static final ChatSettingCache INSTANCE = new ChatSettingCache();

    /** The receive-side translation setting per user and chat. */
    private final Map<String, TranslateEntity> translateSettings = new ConcurrentHashMap<>();

    public static ChatSettingCache getInstance() {
        return INSTANCE;
    }

    /** Each user's pending group-invite state ("" none). */
    public final Map<String, String> inviteStates = new ConcurrentHashMap<>();

    public void setInviteState(String userUid, String state) {
        inviteStates.put(String.valueOf(userUid), state);
    }

    /** Reads the chat's receive-side translation setting again from TranslateManager. */
    public void refreshTranslateSetting(String userUid, String chatId) {
        String key = userUid + "_" + chatId;
        TranslateEntity entity = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        if (entity == null) {
            translateSettings.remove(key);
        } else {
            translateSettings.put(key, entity);
        }
    }
}
