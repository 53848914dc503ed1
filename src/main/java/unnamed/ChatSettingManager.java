package unnamed;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** Per-chat switches the chat screens keep, by setting number, in the app's preferences. */
public class ChatSettingManager {
    private static final ChatSettingManager INSTANCE = new ChatSettingManager();
    private final Service service = new Service();

    public static ChatSettingManager getInstance() {
        return INSTANCE;
    }

    public Service getService() {
        return service;
    }

    public static class Service {
        /** Keeps setting number `setting` of the chat (chatType "0" one-to-one, "1" group). */
        public void updateSetting(int setting, boolean on, String chatId, String chatType) {
            Utils.getApp().getSharedPreferences("chat_settings", Context.MODE_PRIVATE).edit()
                    .putBoolean(setting + "_" + chatType + "_" + chatId, on).apply();
        }
    }
}
