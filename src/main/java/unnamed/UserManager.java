package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavia.base.http.api.GetTranslateConfigApi;
import com.pelsavia.base.http.api.GroupActiveConfigurationApi;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.http.api.UserRoleAuthorityApi;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.base.translate.TranslateEntity;
import com.pelsavia.base.translate.TranslateManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The signed-in account and what belongs to it: the login model, the boot config, the server URL
 * (the settings' http.url) and the per-user notify flags, kept in SharedPreferences. init binds it
 * to the app's preferences.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    private SharedPreferences prefs;
    private LoginModel loginModel;
    private BootInfo bootInfo;
    private UserInfoApi.UserInfo userInfo;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        prefs = context.getSharedPreferences("user_manager", Context.MODE_PRIVATE);
        loginModel = JsonUtil.getGson().fromJson(prefs.getString("loginModel", null), LoginModel.class);
        bootInfo = JsonUtil.getGson().fromJson(prefs.getString("bootInfo", null), BootInfo.class);
        userInfo = JsonUtil.getGson().fromJson(prefs.getString("userInfo", null), UserInfoApi.UserInfo.class);
    }

    /** The signed-in account; null before sign-in. */
    public LoginModel getLoginModel() {
        return loginModel;
    }

    public synchronized void saveLoginModel(LoginModel loginModel) {
        if (this.loginModel != null && loginModel != null && !String.valueOf(this.loginModel.userUID).equals(loginModel.userUID)) {
            // another account: the last one's profile is not this one's
            userInfo = null;
            prefs.edit().remove("userInfo").apply();
        }
        this.loginModel = loginModel;
        prefs.edit().putString("loginModel", JsonUtil.getGson().toJson(loginModel)).apply();
    }

    public BootInfo getBootInfo() {
        return bootInfo;
    }

    public synchronized void saveBootInfo(BootInfo bootInfo) {
        this.bootInfo = bootInfo;
        prefs.edit().putString("bootInfo", JsonUtil.getGson().toJson(bootInfo)).apply();
    }

    /** The signed-in user's profile as last fetched; null before the first fetch. */
    public UserInfoApi.UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized void saveUserInfo(UserInfoApi.UserInfo userInfo) {
        this.userInfo = userInfo;
        prefs.edit().putString("userInfo", JsonUtil.getGson().toJson(userInfo)).apply();
    }

    public String getServerUrl() {
        return AppSettings.get("http.url");
    }

    /** This install's id, made on first use. */
    public synchronized String getDeviceId() {
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public boolean isNewMsgNotify(String uid) {
        return prefs.getBoolean(uid + "_newMsgNotify", true);
    }

    public boolean isVoiceNotice(String uid) {
        return prefs.getBoolean(uid + "_voiceNotice", true);
    }

    public boolean isShakeNotice(String uid) {
        return prefs.getBoolean(uid + "_shakeNotice", true);
    }

    public void setNewMsgNotify(String uid, boolean on) {
        prefs.edit().putBoolean(uid + "_newMsgNotify", on).apply();
    }

    public void setVoiceNotice(String uid, boolean on) {
        prefs.edit().putBoolean(uid + "_voiceNotice", on).apply();
    }

    public void setShakeNotice(String uid, boolean on) {
        prefs.edit().putBoolean(uid + "_shakeNotice", on).apply();
    }

    // ---- Role authority: upload rights and size limits ----

    /** Keeps what the user's role allows, as the server last told it. */
    public synchronized void saveRoleAuthority(UserRoleAuthorityApi.UserRoleAuthorityBean authority) {
        prefs.edit().putString("roleAuthority", JsonUtil.getGson().toJson(authority)).apply();
        AppConfig.fileHelperSwitch = on(authority.fileHelper);
        AppConfig.translateSwitch = on(authority.translate);
        AppConfig.walletSwitch = on(authority.wallet);
        AppConfig.redPackSwitch = on(authority.redPack);
        AppConfig.pointsRedemptionSwitch = on(authority.pointsRedemption);
    }

    private static boolean on(UserRoleAuthorityApi.ConfigItem item) {
        return item != null && "true".equals(item.getConfigValue());
    }

    private synchronized String authority(Function<UserRoleAuthorityApi.UserRoleAuthorityBean, UserRoleAuthorityApi.ConfigItem> item) {
        UserRoleAuthorityApi.UserRoleAuthorityBean roleAuthority =
                JsonUtil.getGson().fromJson(prefs.getString("roleAuthority", null), UserRoleAuthorityApi.UserRoleAuthorityBean.class);
        UserRoleAuthorityApi.ConfigItem config = roleAuthority == null ? null : item.apply(roleAuthority);
        return config == null ? null : config.getConfigValue();
    }

    /** "true" when the user may upload (and broadcast) files. */
    public String getUploadFilePermission() {
        return authority(a -> a.upFile);
    }

    /** The largest file to send, in MB, as text; null when not known. */
    public String getMaxFileSize() {
        return authority(a -> a.maxFileSize);
    }

    /** The largest image or video to send, in MB, as text; null when not known. */
    public String getMediaMaxSize() {
        return authority(a -> a.mediaMaxSize);
    }

    /** "false" when the user may not set a one-to-one chat's scheduled delete. */
    public String getChatUpFileSwitch() {
        return authority(a -> a.chatUpFile);
    }

    /** The chat's message time limit (seconds) last applied; 0 before. */
    public long getCanMsgTime(String chatId) {
        return prefs.getLong("canMsgTime_" + chatId, 0);
    }

    public void setCanMsgTime(String chatId, long seconds) {
        prefs.edit().putLong("canMsgTime_" + chatId, seconds).apply();
    }

    // The chat list's settings.

    /** The group activity levels as the server last gave them; null before. */
    public GroupActiveConfigurationApi.Result getGroupActiveConfig() {
        return JsonUtil.getGson().fromJson(prefs.getString("groupActiveConfig", null), GroupActiveConfigurationApi.Result.class);
    }

    public void saveGroupActiveConfig(GroupActiveConfigurationApi.Result config) {
        prefs.edit().putString("groupActiveConfig", JsonUtil.getGson().toJson(config)).apply();
    }

    /** "true" while the user may not copy messages' text; "false" unless stored so. */
    public String getMuteFlag() {
        return prefs.getString("muteFlag", "false");
    }

    /** "true" when the user may send images and videos, as the role authority says. */
    public String getImageSwitch() {
        return authority(a -> a.upImageVideoFile);
    }

    /** What a server-relative media path is joined to: the server URL, ending in "/". */
    public String getUrlPrefix() {
        String url = getServerUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    // ---- How often a member may send to a group ----
    /** A plain member may send to a group once in this time. */
    public static final long GROUP_SEND_INTERVAL_MS = 3000;
    private final Map<String, Long> sessionTimes = new ConcurrentHashMap<>();

    /** Stamps the time the user last sent to the chat. */
    public void updateSessionTime(String chatId, long timeMs) {
        sessionTimes.put(chatId, timeMs);
    }

    /** Whether the user may send to the group now: nothing sent to it in the last GROUP_SEND_INTERVAL_MS. */
    public boolean hasGroupPermission(String groupId) {
        Long last = sessionTimes.get(groupId);
        return last == null || ClockUtils.now() - last >= groupMessageIntervalMs;
    }

    // ---- The start's syncs ----
    private long groupMessageIntervalMs = GROUP_SEND_INTERVAL_MS;

    /** The boot config's wait between a member's group messages, in seconds. */
    public void setGroupMessageInterval(int seconds) {
        groupMessageIntervalMs = seconds * 1000L;
    }

    /** Makes the server's per-chat translation settings the device's. */
    public void saveTranslateConfigs(List<GetTranslateConfigApi.Bean> configs) {
        for (GetTranslateConfigApi.Bean config : configs) {
            updateTranslateConfig(config);
        }
    }

    /** One chat's settings, the send side and the receive side, as the server has them. */
    public void updateTranslateConfig(GetTranslateConfigApi.Bean config) {
        if (config == null || config.dialogId == null || loginModel == null) {
            return;
        }
        TranslateManager translate = TranslateManager.getInstance();
        String uid = loginModel.getUserUID();
        translate.updateChatTranslateSetting(uid, config.dialogId, config.channel, config.channelName, config.targetLang, config.targetLangName);
        translate.updateChatTranslateSetting(uid, config.dialogId, "1".equals(config.translateSwitch));
        TranslateEntity receive = new TranslateEntity();
        receive.setTranslateChannelCode(config.receiveChannel);
        receive.setTranslateChannelName(config.receiveChannelName);
        receive.setTranslateLanguageCode(config.receiveTargetLang);
        receive.setTranslateLanguageName(config.receiveTargetLangName);
        receive.setOpenTranslate("1".equals(config.receiveTranslateSwitch));
        translate.updateAutoTranslateSetting(uid, config.dialogId, receive);
        ChatSettingCache.getInstance().refreshTranslateSetting(uid, config.dialogId);
    }

    // ---- Chat settings screens: switches of the role authority; null before it is synced ----

    /** "false" hides the clear-history rows. */
    public String getShowDeleteHistory() {
        return authority(a -> a.showDeleteHistory);
    }

    /** "true" when the signed-in user is an administrator of the service. */
    public String getAdminFlag() {
        return authority(a -> a.adminFlag);
    }

    // ---- The group chat screen ----

    /** "true" when every member sees a group's member count, not only its owner and admins. */
    public String getShowGroupMemberCount() {
        return prefs.getString("showGroupMemberCount", "false");
    }

    /** "true" when members of a private-chat group may still open each other's details. */
    public String getEnablePrivacy() {
        return prefs.getString("enablePrivacy", "false");
    }
}
