package unnamed;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsavia.imsdk.netty.request.TcpHttpClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM SDK's facade. {@code with(ctx)...build()} opens the session's IM link to the server the
 * settings name and signs in with its token; its operations are requests over that link
 * (TcpHttpClient), and the server's pushes reach the listeners it holds, on the main thread.
 */
public class AppSession {
    private static volatile AppSession instance;

    /** Receives the data of one type of server push. */
    public interface PushListener {
        void onPush(JsonElement data);
    }

    public final Context context;
    public final Config config;
    private final Map<String, List<PushListener>> pushListeners = new ConcurrentHashMap<>();

    private AppSession(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** The session last built; null before the first build. */
    public static AppSession getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public void addPushListener(String type, PushListener listener) {
        pushListeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removePushListener(String type, PushListener listener) {
        List<PushListener> listeners = pushListeners.get(type);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private void dispatch(JsonObject push) {
        List<PushListener> listeners = pushListeners.get(push.get("push").getAsString());
        if (listeners != null) {
            ThreadUtils.runOnUiThread(() -> {
                for (PushListener listener : listeners) {
                    listener.onPush(push.get("data"));
                }
            });
        }
    }

    /** What the session was built with; MainActivity changes the notify flags and role names live. */
    public static class Config {
        public Map<String, String> headers;
        public String serverUrl;
        public int timeout = 30_000;
        public String appKey;
        public boolean autoReconnect;
        public String token;
        public String userUid;
        public String userName;
        public String nickname;
        public String avatar;
        public String roleName;
        public String roleNameEn;
        public String headWearUrl;
        public boolean newMsgNotify;
        public boolean voiceNotice;
        public boolean shakeNotice;
        public String dataDir;
        public String deviceId;
        public String language;

        public void setNewMsgNotify(boolean newMsgNotify) {
            this.newMsgNotify = newMsgNotify;
        }

        public void setVoiceNotice(boolean voiceNotice) {
            this.voiceNotice = voiceNotice;
        }

        public void setShakeNotice(boolean shakeNotice) {
            this.shakeNotice = shakeNotice;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public void setRoleNameEn(String roleNameEn) {
            this.roleNameEn = roleNameEn;
        }
    }

    public static class Builder {
        private final Context context;
        private final Config config = new Config();

        Builder(Context context) {
            this.context = context;
        }

        public Builder setHeaders(Map<String, String> headers) {
            config.headers = headers;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }

        public Builder setTimeout(int timeoutMs) {
            config.timeout = timeoutMs;
            return this;
        }

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setAutoReconnect(boolean autoReconnect) {
            config.autoReconnect = autoReconnect;
            return this;
        }

        public Builder setToken(String token) {
            config.token = token;
            return this;
        }

        public Builder setUserUid(String userUid) {
            config.userUid = userUid;
            return this;
        }

        public Builder setUserName(String userName) {
            config.userName = userName;
            return this;
        }

        public Builder setNickname(String nickname) {
            config.nickname = nickname;
            return this;
        }

        public Builder setAvatar(String avatar) {
            config.avatar = avatar;
            return this;
        }

        public Builder setRoleName(String roleName) {
            config.roleName = roleName;
            return this;
        }

        public Builder setRoleNameEn(String roleNameEn) {
            config.roleNameEn = roleNameEn;
            return this;
        }

        public Builder setHeadWearUrl(String headWearUrl) {
            config.headWearUrl = headWearUrl;
            return this;
        }

        public Builder setNewMsgNotify(boolean newMsgNotify) {
            config.newMsgNotify = newMsgNotify;
            return this;
        }

        public Builder setVoiceNotice(boolean voiceNotice) {
            config.voiceNotice = voiceNotice;
            return this;
        }

        public Builder setShakeNotice(boolean shakeNotice) {
            config.shakeNotice = shakeNotice;
            return this;
        }

        public Builder setDataDir(String dataDir) {
            config.dataDir = dataDir;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setLanguage(String language) {
            config.language = language;
            return this;
        }

        /**
         * Makes this the session: its headers and token go on every request over the link, and
         * the link (re)opens to the IM server of the settings, signed in with the token.
         */
        public AppSession build() {
            if (config.headers != null) {
                config.headers.forEach(TcpHttpClient::addGlobalHeader);
            }
            if (config.token != null && !config.token.isEmpty()) {
                TcpHttpClient.addGlobalHeader("token", config.token);
            }
            AppSession session = new AppSession(context, config);
            instance = session;
            ImConnectionManager link = ImConnectionManager.getInstance();
            link.pushListener = session::dispatch;
            link.connect(AppSettings.get("im.host"), AppSettings.getInt("im.port"), config.token, config.autoReconnect, config.timeout);
            return session;
        }
    }
}
