package unnamed;

import com.pelsavia.imsdk.proto.message.UserTranslateConfigUploadMessage;

/** Hears a chat's translation settings changed on another of the user's devices. */
public interface TranslateConfigListener {
    void onTranslateConfigUpdated(UserTranslateConfigUploadMessage message);
}
