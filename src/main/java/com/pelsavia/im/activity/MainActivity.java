/*
 * Hosts the main screen after login: a bottom navigation bar over four tab fragments
 * (conversations, friends, discovery, mine) whose list positions 0 to 3 are cast by index in many
 * callbacks. initView configures the download engine, push, an optional pattern lock and the
 * fragments, builds the AppSession from login and cached profile data, then fires independent
 * async requests that refresh settings, permissions, translation, role, friend-apply and discovery
 * data. onEvent wires session, event bus and connection listeners that feed those same loaders and
 * badges, and onDestroy removes them by the references kept in fields. The push service is bound
 * on each onResume and unbound on destroy, with serviceBound keeping the two paired.
 */
package com.pelsavia.im.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import chat.cekrpqgi.yvaol830c9.R;

import cn.pelsavia.im.databinding.ActivityMainBinding;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.QueueMod;
import com.arialyy.aria.core.config.DownloadConfig;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.doo.lat.LatM;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.activity.PatternLockActivity;
import com.pelsavia.base.entity.ContactIPEntity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.AppUpdateApi;
import com.pelsavia.base.http.api.CheckWeakPassApi;
import com.pelsavia.base.http.api.DiscoveryGetListApi;
import com.pelsavia.base.http.api.EncryptApi;
import com.pelsavia.base.http.api.GetRoleConfigApi;
import com.pelsavia.base.http.api.GetTranslateConfigApi;
import com.pelsavia.base.http.api.GroupActiveConfigurationApi;
import com.pelsavia.base.http.api.SystemSettingApi;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.http.api.UserRoleAuthorityApi;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.base.oss.UploadManager;
import com.pelsavia.base.quickweb.DiscoveryEntity;
import com.pelsavia.base.quickweb.QuickWebEntity;
import com.pelsavia.base.quickweb.QuickWebManager;
import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.base.service.AppUpdater;
import com.pelsavia.base.view.custom.CustomRightBluePopup;
import com.pelsavia.base.view.web.WebViewActivity;
import com.pelsavia.call.CallAbilityFactory;
import com.pelsavia.call.util.PermissionUtils;
import com.pelsavia.im.chat.activity.GroupChatActivity;
import com.pelsavia.im.chat.activity.SingleChatActivity;
import com.pelsavia.im.fragment.ConversationFragment;
import com.pelsavia.im.fragment.DiscoveryFragment;
import com.pelsavia.im.fragment.MineFragment;
import com.pelsavia.im.fragment.NavigationFragment;
import com.pelsavia.im.mine.activity.OriginPwdActivity;
import com.pelsavia.im.mine.api.GetDefaultTranslateConfigApi;
import com.pelsavia.im.mine.bean.DefaultTranslateConfigBean;
import com.pelsavia.im.push.PushManager;
import com.pelsavia.imsdk.contact.api.ApplyListSyncApi;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.db.ContactRoleConfigUtil;
import com.pelsavia.imsdk.contact.db.FriendApplyUtil;
import com.pelsavia.imsdk.contact.fragment.FriendFragment;
import com.pelsavia.imsdk.contact.model.FriendApplyEntity;
import com.pelsavia.imsdk.db.greendao.ConversationEntity;
import com.pelsavia.imsdk.db.greendao.RoleConfigEntity;
import com.pelsavia.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.pelsavia.imsdk.proto.message.FriendDelMessage;
import com.pelsavia.imsdk.proto.message.UserTranslateConfigUploadMessage;
import com.pelsavia.imsdk.service.MsgPushService;
import com.pelsavia.live.LiveAbilityListenerImpl;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.AppUpdaterFactory;
import unnamed.CallAbilityManager;
import unnamed.CallListener;
import unnamed.ChatSettingCache;
import unnamed.ConfigSyncListener;
import unnamed.ConfigSyncer;
import unnamed.ContactBadgeHelper;
import unnamed.ConversationListener;
import unnamed.DialogBuilder;
import unnamed.FriendApplyListener;
import unnamed.FriendDeleteListener;
import unnamed.GsonHelper;
import unnamed.HttpCallback;
import unnamed.HttpConfig;
import unnamed.HttpManager;
import unnamed.ImConnectionManager;
import unnamed.JsonUtil;
import unnamed.LiveAbilityManager;
import unnamed.LogUtil;
import unnamed.EventBus;
import unnamed.OnlineStatusListener;
import unnamed.OnlineStatusNotifier;
import unnamed.PathUtil;
import unnamed.PatternLockHelper;
import unnamed.PreferenceStore;
import unnamed.ReconnectListener;
import unnamed.RequestHolder;
import unnamed.RoleConfigCache;
import unnamed.StartupManager;
import unnamed.TimeFormatter;
import unnamed.ClockUtils;
import unnamed.ToastHelper;
import unnamed.TranslateConfigListener;
import unnamed.UnreadCountCallback;
import unnamed.UserManager;
import unnamed.UserSessionHelper;

public class MainActivity extends BaseActivity<ActivityMainBinding> {

    /**
     * Filled by initFragments in a fixed order; callbacks cast get(0) to ConversationFragment,
     * get(1) to FriendFragment and get(2) to DiscoveryFragment, so reordering the list breaks
     * those casts.
     */
    public ArrayList<Fragment> fragments;
    /**
     * The tab fragment now visible; switchTab hides it before adding or showing the next one, so
     * only one tab is shown at a time.
     */
    public Fragment currentFragment;
    /**
     * Starts as the login model's uid in initView and is replaced by the cached user info uid when
     * that is non-empty; it keys requests, per-user preferences and the friend-apply sync time.
     */
    public String userUid;
    /**
     * Taken from the launching intent's "password" extra; checkPasswordWithServerKey uses it, and
     * checkWeakPassword sets it back to null once the check request finishes, success or failure.
     */
    public String password = null;
    /**
     * Created only when the version check returns update data; onActivityResult forwards results
     * to it when it exposes a listener.
     */
    public AppUpdater appUpdater;
    /**
     * Created in onEvent and bound to LiveAbilityManager there.
     */
    public LiveAbilityListenerImpl liveAbilityListener;
    /**
     * Bottom tab bar, created with the activity; initView recreates it only if it was nulled and
     * adds it to the main_bottom_tab container.
     */
    public NavigationFragment navigationFragment = new NavigationFragment();
    public boolean serviceBound = false;
    /** Added to the session in onEvent, removed in onDestroy. */
    public ConversationListener conversationListener;
    /**
     * Kept so onDestroy removes the exact instance that onEvent added to the session.
     */
    public OnlineStatusListener onlineStatusListener;

    /**
     * serviceBound follows the binding (set on bind, cleared on unbind), so binds and unbinds
     * happen only in the matching state. A lost connection stays bound: the system reconnects it.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Also set by bindPushService at bind time, so the flag is already true here unless
            // binding happened by another path.
            serviceBound = true;
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            // Falls through to the interface's default handling; serviceBound is left unchanged.
            ServiceConnection.super.onBindingDied(componentName);
        }
    };

    /**
     * Only a connection that reports network triggers work: the discovery list is reloaded, so the
     * discovery tab reflects the server after a reconnect. Registered at the end of onEvent and
     * removed in onDestroy.
     */
    public ImClientConnectStatusCallback connectStatusCallback = new ImClientConnectStatusCallback() {
        @Override
        public void onConnectFailed() {
        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected(boolean isNetworkConnect) {
            if (isNetworkConnect) {
                loadDiscovery();
            }
        }
    };

    /**
     * Index into fragments of the last tab selected through switchTab; openDiscovery uses it to
     * put the bar back on that tab when discovery opens as a web page instead.
     */
    public int currentTab = 0;
    //好友申请分页
    public int pageNumber = 1;
    /**
     * A response with at least this many records is treated as a full page and makes
     * loadFriendApplies fetch the next one.
     */
    public int pageSize = 100;
    /**
     * Buffer of records gathered across pages; written to the database in one insertAll when the
     * last page arrives, then cleared.
     */
    public List<FriendApplyEntity> applyList = new ArrayList<>();
    /**
     * Replaced wholesale on each successful discovery load. Its size picks the tab behaviour:
     * empty hides the tab, one entry opens that page directly, more show the discovery fragment.
     */
    public final List<DiscoveryEntity> discoveries = new ArrayList<>();

    /**
     * 同步服务器翻译配置
     */
    public final void syncTranslateConfig() {
        // Without a login model there is no user to key the sync on, so nothing is requested.
        LoginModel loginModel = UserManager.getInstance().getLoginModel();
        if (loginModel == null) return;
        // Per-user key, e.g. uid "u1" gives "u1translateLastTime".
        String lastSyncKey = loginModel.getUserUID() + "translateLastTime";
        String lastSync = SPUtils.getInstance().getString(lastSyncKey, "");

        GetTranslateConfigApi api = new GetTranslateConfigApi()
                .setUserUid(loginModel.getUserUID());
        // On the first sync no time is stored, so the request goes out without a last sync time.
        if (!TextUtils.isEmpty(lastSync)) {
            api.setLastSyncTime(lastSync);
        }

        HttpManager.postAsync(
                this,
                api,
                new HttpCallback<HttpData<ArrayList<GetTranslateConfigApi.Bean>>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<ArrayList<GetTranslateConfigApi.Bean>> result) {
                        // The time is saved only after configs were saved, so an empty or failed
                        // response leaves the previous sync point for the next call.
                        if (result != null && result.getData() != null) {
                            //以服务器配置覆盖本地
                            UserManager.getInstance().saveTranslateConfigs(result.getData());
                            //保存最后更新时间
                            SPUtils.getInstance().put(lastSyncKey, TimeFormatter.now());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        LogUtil.d("=======Exception=========================" + e);
                        HttpExceptionHandler.resolveException(e, false);
                    }
                }
        );
    }


    @Override
    public void initView() {
        // Read before the weak password check is started further down, which consumes and clears
        // it.
        password = getIntent().getStringExtra("password");
        // Download engine settings are applied first, before any later step can start a download.
        configDownload();
        PushManager.getInstance().initPush(this);
        LoginModel loginModel = UserManager.getInstance().getLoginModel();
        // The lock check needs a uid, because patterns are looked up per user.
        if (loginModel != null && !TextUtils.isEmpty(loginModel.getUserUID())) {
            // A user with a pattern set gets the lock screen over the top activity, in UNLOCK mode.
            boolean isUnlockPwd = PatternLockHelper.hasPattern(loginModel.getUserUID());
            if (isUnlockPwd) {
                // Started on top of whatever activity is foremost, so the main screen stays
                // underneath until the pattern is entered.
                PatternLockActivity.start(ActivityUtils.getTopActivity(), PatternLockActivity.UNLOCK);
            }
        }
        // The tab bar goes into its own container; tab contents go into main_tab_content through
        // switchTab.
        if (navigationFragment == null) navigationFragment = new NavigationFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.main_bottom_tab, navigationFragment);
        fragmentTransaction.commit();

        // Fragments are built synchronously here, before any request below is sent, so the async
        // callbacks that index fragments find the list filled.
        initFragments();


        // Its config info is read later for the app version check and, in the fallback path, the
        // group message interval.
        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        // Each profile field falls back to an empty string when there is no login model.
        String userName = loginModel != null ? loginModel.getUserName() : "";
        String avatar = loginModel != null ? loginModel.getAvatar() : "";
        String nickname = loginModel != null ? loginModel.getNickname() : "";
        String roleName = loginModel != null ? loginModel.getRoleName() : "";
        String roleNameEn = loginModel != null ? loginModel.getRoleNameEn() : "";
        String headWearUrl = loginModel != null ? loginModel.getHeadWearUrl() : "";
        String token = loginModel != null ? loginModel.getToken() : "";
        userUid = loginModel != null ? loginModel.getUserUID() : "";
        UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Cached user info overrides the login model field by field, but only with non-empty
        // values, e.g. an empty cached nickname keeps the login nickname.
        if (userInfo != null) {
            userName = TextUtils.isEmpty(userInfo.getUserName()) ? userName : userInfo.getUserName();
            avatar = TextUtils.isEmpty(userInfo.getAvatar()) ? avatar : userInfo.getAvatar();
            nickname = TextUtils.isEmpty(userInfo.getNickname()) ? nickname : userInfo.getNickname();
            userUid = TextUtils.isEmpty(userInfo.getUserUid()) ? userUid : userInfo.getUserUid();
        }
        // If building the session throws, the catch first initializes HttpManager with the server
        // URL, stores the group message interval and adds the token header, then builds the
        // identical session again.
        try {
            AppSession.with(getApplicationContext())
                    .setHeaders(HttpConfig.getInstance().getHeaders())
                    .setServerUrl(UserManager.getInstance().getServerUrl())
                    .setTimeout(30 * 1000)
                    .setAppKey("YOUR_APP_KEY")
                    .setAutoReconnect(true)
                    .setToken(token)
                    .setUserUid(userUid).setUserName(userName).setNickname(nickname).setAvatar(avatar).setRoleName(roleName)
                    .setRoleNameEn(roleNameEn)
                    .setHeadWearUrl(headWearUrl)
                    .setNewMsgNotify(UserManager.getInstance().isNewMsgNotify(userUid))
                    .setVoiceNotice(UserManager.getInstance().isVoiceNotice(userUid))
                    .setShakeNotice(UserManager.getInstance().isShakeNotice(userUid))
                    .setDataDir(PathUtil.getDir(getApplicationContext(), "Cim"))
                    .setDeviceId(UserManager.getInstance().getDeviceId())
                    .setLanguage(UserManager.getInstance().getLanguage())
                    .build();
            // Login bookkeeping runs only after the session was built.
            UserSessionHelper.onLogin(userUid);
        } catch (Exception e) {
            // Setup done before the second build attempt; an exception here is not caught.
            HttpManager.init(this, UserManager.getInstance().getServerUrl());
            UserManager.getInstance().setGroupMessageInterval(bootInfo.getConfigInfo().getGroupMessageInterval());
            HttpConfig.getInstance().addHeader("token", token);
            AppSession.with(getApplicationContext())
                    .setHeaders(HttpConfig.getInstance().getHeaders())
                    .setServerUrl(UserManager.getInstance().getServerUrl())
                    .setTimeout(30 * 1000)
                    .setAppKey("YOUR_APP_KEY")
                    .setAutoReconnect(true)
                    .setToken(token)
                    .setUserUid(userUid).setUserName(userName).setNickname(nickname).setAvatar(avatar).setRoleName(roleName)
                    .setRoleNameEn(roleNameEn)
                    .setHeadWearUrl(headWearUrl)
                    .setNewMsgNotify(UserManager.getInstance().isNewMsgNotify(userUid))
                    .setVoiceNotice(UserManager.getInstance().isVoiceNotice(userUid))
                    .setShakeNotice(UserManager.getInstance().isShakeNotice(userUid))
                    .setDataDir(PathUtil.getDir(getApplicationContext(), "Cim"))
                    .setDeviceId(UserManager.getInstance().getDeviceId())
                    .setLanguage(UserManager.getInstance().getLanguage())
                    .build();
            UserSessionHelper.onLogin(userUid);
        }

        // Clears the stored invite state for this user on every entry to the main screen.
        ChatSettingCache.getInstance().setInviteState(userUid, "");
        //同步配置数据
        ConfigSyncer.sync();

        // 检查App版本
        if (bootInfo.getConfigInfo().isVerifyAppVersion()) {
            // Runs only when boot config asks for version checks. The weak password check follows
            // the update decision: it runs when no update is needed, when no update data comes
            // back or when the request fails, and is skipped when the updater reports an update is
            // needed.
            HttpManager.postAsync(this,
                    new AppUpdateApi().setVersion(AppUtils.getAppVersionName()),
                    new HttpCallback<HttpData<AppUpdateApi.UpdateResult>>(new RequestHolder<>()) {
                        @Override
                        public void onSucceed(HttpData<AppUpdateApi.UpdateResult> httpData) {
                            if (httpData.getData() != null) {
                                appUpdater = AppUpdaterFactory.create(MainActivity.this);
                                // The updater decides from the server result whether an update
                                // applies and returns that decision.
                                boolean isNeedUpdate = appUpdater.update(httpData.getData());
                                if (!isNeedUpdate) {
                                    checkPasswordWithServerKey();
                                }
                            } else {
                                checkPasswordWithServerKey();
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            checkPasswordWithServerKey();
                        }
                    });
        } else {
            checkPasswordWithServerKey();
        }
        // Refreshes the profile: saves it, copies name, nickname and avatar into the live session,
        // then asks the conversation tab (index 0) to redraw its user info.
        HttpManager.postAsync(this,
                new UserInfoApi().setUserUid(userUid),
                new HttpCallback<HttpData<UserInfoApi.UserInfo>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<UserInfoApi.UserInfo> data) {
                        // The value is read back from UserManager after saving, so the session
                        // gets whatever UserManager holds, not the raw response.
                        UserManager.getInstance().saveUserInfo(data.getData());
                        UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        if (userInfo != null) {
                            //同步login
                            AppSession.getInstance().updateUserProfile(userInfo.getUserName(), userInfo.getNickname(), userInfo.getAvatar());
                        }
                        ((ConversationFragment) fragments.get(0)).refreshUserInfo();
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                });
        // Server notification settings are stored per user and also pushed into the running
        // session config, so saved and live values agree without a new session.
        HttpManager.postAsync(this,
                new SystemSettingApi().setUserUid(userUid),
                new HttpCallback<HttpData<SystemSettingApi.SystemSettingInfo>>(new RequestHolder<>()) {

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e, false);
                    }

                    @Override
                    public void onSucceed(HttpData<SystemSettingApi.SystemSettingInfo> httpData) {
                        if (httpData.getData() != null) {
                            SystemSettingApi.SystemSettingInfo data = httpData.getData();
                            //存入本地
                            UserManager.getInstance().setNewMsgNotify(userUid, data.getIsNewMsgNotify() == 1);
                            UserManager.getInstance().setVoiceNotice(userUid, data.getIsVoiceNotice() == 1);
                            UserManager.getInstance().setShakeNotice(userUid, data.getIsShakeNotice() == 1);

                            AppSession.getInstance().getConfig().setNewMsgNotify(data.getIsNewMsgNotify() == 1);
                            AppSession.getInstance().getConfig().setVoiceNotice(data.getIsVoiceNotice() == 1);
                            AppSession.getInstance().getConfig().setShakeNotice(data.getIsShakeNotice() == 1);
                        }
                    }
                });

        //同步身份权限配置
        loadUserRoleAuthority();

        //同步翻译配置
        syncTranslateConfig();
        // Stores the server's default translation settings for this user.
        syncDefaultTranslateConfig();
        //同步角色配置表
        loadRoleConfig();

        // Restarts the friend-apply sync from page 1.
        resetApplyPaging();

        // Refreshes group activity settings; on failure the stored values stay.
        loadGroupActiveConfig();

        // Fills the discovery list and the bar's discovery tab; the same load repeats on each
        // networked reconnect.
        loadDiscovery();

        // Lets the upload tool pick up the current storage type.
        updateUploadStorageType();
        // Prompts are chained, not stacked: when the floating-window permission is missing its
        // popup comes first and leads on to the notification check; otherwise the notification
        // check runs now.
        if (!PermissionUtils.INSTANCE.checkFloatPermissionNoRequest(this)) {
            showFloatPermissionPopup();
        } else {
            checkNotificationPermission();
        }
        // The startup manager is initialized for this user before its services start and its data
        // loads; the three calls keep that order.
        StartupManager.getInstance().init(getApplicationContext(), userUid);
        StartupManager.getInstance().startServices();
        StartupManager.getInstance().loadData();
        // When launched with a chatType extra and a non-empty sessionId, the matching chat screen
        // is opened on top with all extras passed through.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // hasExtra returning true means the intent carries extras, so bundle is non-null in the
        // second condition.
        if (intent.hasExtra("chatType") && !TextUtils.isEmpty(bundle.getString("sessionId"))) {
            Intent chatIntent;
            // chatType "0", or a missing value read as "0", opens a single chat; any other value
            // opens a group chat.
            if (bundle.getString("chatType", "0").equals("0")) {
                chatIntent = new Intent(this, SingleChatActivity.class);
            } else {
                chatIntent = new Intent(this, GroupChatActivity.class);
            }
            chatIntent.putExtras(bundle);
            startActivity(chatIntent);
        }
    }

    /**
     * Starts the service before binding, so it keeps running apart from the binding. The
     * serviceBound guard stops rebinding on every onResume once bound.
     */
    public void bindPushService() {
        if (!serviceBound && serviceConnection != null) {
            // The icon is set before the service is started and bound.
            MsgPushService.setNotificationIcon(R.mipmap.ic_launcher_logo);
            ServiceUtils.startService(MsgPushService.class);
            ServiceUtils.bindService(MsgPushService.class, serviceConnection, BIND_AUTO_CREATE);
            // Set at once rather than in onServiceConnected, so a second onResume before the
            // connection arrives does not bind again.
            serviceBound = true;
        }
    }

    /**
     * True when at least one discovery entry is loaded; updateDiscoveryViews uses it for the tab's
     * visibility.
     */
    public final boolean hasDiscovery() {
        return !discoveries.isEmpty();
    }

    /**
     * With a password, the public key concatenated with the password is passed to LatM ep and the
     * result is sent with the key; without one, both fields go as null, so the server can still
     * report a forced reset. Example: an empty password sends null password and null key.
     */
    public final void checkWeakPassword(String password, String publicKey) {
        String encryptPassword = TextUtils.isEmpty(password) ? null : LatM.getInstance().ep(this, publicKey + password);
        HttpManager.postAsync(this, new CheckWeakPassApi().setUserUid(userUid)
                .setPassword(encryptPassword)
                .setEncryptKey(encryptPassword == null ? null : publicKey), new HttpCallback<HttpData<CheckWeakPassApi.WeakPasswordCheckResult>>(new RequestHolder<>()) {
            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                // Cleared on failure as well, so the intent password is held only until this one
                // check ends.
                MainActivity.this.password = null;
            }

            @Override
            public void onSucceed(HttpData<CheckWeakPassApi.WeakPasswordCheckResult> data) {
                if (data != null && data.getData() != null) {
                    if (data.getData().isWeakPassword()) {
                        // Inside this callback password is the method parameter, so the flag tells
                        // whether a password was sent with the check, not the field's current
                        // value.
                        showWeakPasswordPopup(!TextUtils.isEmpty(password), data.getData().getType(), data.getData().isForcedPasswordReset());
                    }
                }
                MainActivity.this.password = null;
            }
        });
    }

    @Override
    public void onResume() {
        // Binding is attempted on every resume; bindPushService returns at once while serviceBound
        // is true.
        super.onResume();
        bindPushService();
    }

    /**
     * Stores the server's default translation config as JSON under a per-user key, e.g. uid "u1"
     * gives "TranslateDefaultConfig_u1"; a failed request leaves the stored value unchanged.
     */
    public final void syncDefaultTranslateConfig() {
        HttpManager.postAsync(
                this,
                new GetDefaultTranslateConfigApi()
                        .setUserUid(userUid),
                new HttpCallback<HttpData<DefaultTranslateConfigBean>>(new RequestHolder<>()) {

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e, false);
                    }

                    @Override
                    public void onSucceed(HttpData<DefaultTranslateConfigBean> httpData) {
                        if (httpData != null && httpData.getData() != null) {
                            PreferenceStore.getInstance().putString("TranslateDefaultConfig_" + userUid,
                                    GsonHelper.getGson().toJson(httpData.getData()));
                        }
                    }
                }
        );

    }

    /**
     * The explanation popup is shown only while POST_NOTIFICATIONS is not granted.
     */
    public final void checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestNotificationPermission();
        }
    }

    /**
     * Shows an explanation popup first; only its confirm button starts the runtime request.
     * Ignoring simply closes it, a grant needs no action, and a denial shows one of two toasts
     * depending on whether the system will ask again.
     */
    public final void requestNotificationPermission() {
        CustomRightBluePopup rightBluePopup = new CustomRightBluePopup(
                this,
                getString(R.string.float_ingore),
                getString(R.string.float_open),
                getString(R.string.tip),
                getString(R.string.notification_permission_tip)
        );
        new DialogBuilder.Builder(this)
                .setCustomPopup(rightBluePopup)
                .show();

        // The listener is attached after show; it is read only when the button is clicked, so the
        // order works.
        rightBluePopup.setOnConfirmClickListener(new CustomRightBluePopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                XXPermissions.with(MainActivity.this)
                        .permission(android.Manifest.permission.POST_NOTIFICATIONS)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                // doNotAskAgain means the system will not show the request again,
                                // so the toast differs from an ordinary denial.
                                if (doNotAskAgain) {
                                    ToastHelper.show(R.string.notification_permission_never);
                                } else {
                                    ToastHelper.show(R.string.notification_peimission_denied);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Also called from the reconnect listener, so permissions are refreshed after each
     * reconnection.
     */
    public final void loadUserRoleAuthority() {
        LoginModel loginModel = UserManager.getInstance().getLoginModel();
        if (loginModel == null) {
            return;
        }
        HttpManager.postAsync(this,
                new UserRoleAuthorityApi()
                        .setUserUid(loginModel.getUserUID()),
                new HttpCallback<HttpData<UserRoleAuthorityApi.UserRoleAuthorityBean>>(new RequestHolder<>()) {

                    @Override
                    public void onFail(Exception e) {
                        LogUtil.d("=======Exception=========================" + e);
                        HttpExceptionHandler.resolveException(e, false);
                    }

                    @Override
                    public void onSucceed(HttpData<UserRoleAuthorityApi.UserRoleAuthorityBean> httpData) {
                        // Only a non-empty result replaces local permissions and triggers switch
                        // notifications; a failure keeps the previous permissions.
                        if (httpData != null && httpData.getData() != null) {
                            //覆盖本地权限配置
                            UserManager.getInstance().saveRoleAuthority(httpData.getData());
                            //按新配置刷新各开关
                            runSwitchNotifyOnUi();
                        }
                    }
                }
        );
    }

    /**
     * 密码强度提示
     * Weak password
     */
    public final void showWeakPasswordPopup(boolean hasCachePassword, String type, boolean isForcedPasswordReset) {
        // Shown only for a known user and only when the reset is forced or a password came with
        // the check; a weak result without either stays silent.
        if (!TextUtils.isEmpty(userUid)) {
            if (isForcedPasswordReset || hasCachePassword) {
                // Type "PASSWORD_EQ_ACCOUNT" selects message 95302, any other type selects 95301.
                // The dialog is built non-cancelable, and the final argument is the inverse of the
                // forced flag.
                CustomRightBluePopup rightBluePopup = new CustomRightBluePopup(
                        this,
                        getString(R.string.cancel),
                        getString(R.string.weak_password_confirm),
                        getString(R.string.weak_password_title),
                        type.equals("PASSWORD_EQ_ACCOUNT")
                                ? getString(R.string.business_code_95302)//密码不能与账号一致
                                : getString(R.string.business_code_95301),
                        true, !isForcedPasswordReset
                );
                new DialogBuilder.Builder(this)
                        .setCancelable(false)
                        .setCustomPopup(rightBluePopup)
                        .show();
                // Confirm opens the password change screen, carrying whether the reset is forced.
                rightBluePopup.setOnConfirmClickListener(() -> openOriginPassword(isForcedPasswordReset));
            }
        }
    }

    private void openOriginPassword(boolean isForcedPasswordReset) {
        OriginPwdActivity.start(this, userUid, isForcedPasswordReset);
    }

    /**
     * Tab fragments are tagged with their class name when first added. Example: the first
     * switchTab(1) hides the current tab, finds no tag and adds FriendFragment; the next
     * switchTab(1) finds it by tag and only shows it.
     */
    public final void switchTab(int position) {
        currentTab = position;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // currentTab was just set to position, so the tag and the fallback refer to the same list
        // entry.
        Fragment nextFragment = getSupportFragmentManager().findFragmentByTag(fragments.get(currentTab).getClass().getName());
        if (nextFragment == null) {
            nextFragment = fragments.get(position);
        }
        currentFragment = nextFragment;
        // Runs earlier commits now so isAdded below reflects them and a fragment is not added
        // twice.
        getSupportFragmentManager().executePendingTransactions();
        if (!nextFragment.isAdded()) {
            transaction.add(R.id.main_tab_content, nextFragment, nextFragment.getClass().getName());
        } else {
            transaction.show(nextFragment);
        }
        transaction.commit();
    }

    /**
     * With exactly one discovery entry, the bar is put back on the previous tab and that entry
     * opens as a web page; with any other count the discovery fragment at index 2 is shown.
     */
    public final void openDiscovery() {
        if (discoveries.size() == 1) {
            if (navigationFragment != null)
                navigationFragment.checkTab(currentTab);
            QuickWebEntity entity = new QuickWebEntity();
            // The quick-web id is the discovery uuid with a "discovery_" prefix, e.g. "abc"
            // becomes "discovery_abc".
            entity.setQaUuid("discovery_" + discoveries.get(0).getDiscoverUuid());
            entity.setQaName(discoveries.get(0).getDiscoverName());
            entity.setQaAppPic(discoveries.get(0).getDiscoverIcon());
            entity.setQaAppUrl(discoveries.get(0).getDiscoverUrl());
            WebViewActivity.start(
                    ActivityUtils.getTopActivity(),
                    entity
            );
        } else {
            switchTab(2);
        }
    }

    /**
     * The add order here fixes every index used elsewhere: 0 conversations, 1 friends, 2
     * discovery, 3 mine. Tab 0 is shown first.
     */
    public final void initFragments() {
        fragments = new ArrayList<>(4);
        fragments.add(ConversationFragment.newInstance());
        fragments.add(FriendFragment.newInstance());
        fragments.add(DiscoveryFragment.newInstance());
        fragments.add(MineFragment.newInstance());
        switchTab(0);
    }

    public final void runSwitchNotifyOnUi() {
        // The switch notifications are posted from the UI thread, whatever thread the role
        // authority callback runs on.
        ThreadUtils.runOnUiThread(() -> {
            notifySwitchChanges();
        });
    }


    /**
     * 上传工具主动刷新数据
     */
    public final void updateUploadStorageType() {
        UploadManager.getInstance().updateStorageType();
    }

    @Override
    public void onDestroy() {
        // Unbinds and stops the push service, clears the call listener and removes the connection
        // callback and both listeners that onEvent added, using the same references.
        super.onDestroy();
        unbindPushService();
        AppSession.getInstance().setCallListener(null);
        ImConnectionManager.getInstance().removeConnectStatusCallback(connectStatusCallback);
        AppSession.getInstance().removeConversationListener(conversationListener);
        AppSession.getInstance().removeOnlineStatusListener(onlineStatusListener);
    }

    public void registerUnreadListener() {
        // Installs a fresh count callback on each call; it writes the total unread count to the
        // bar's message badge.
        AppSession.getInstance().setUnreadCountListener(new UnreadCountCallback() {

            @Override
            public void onUnreadCount(int count) {
                navigationFragment.setUnreadCount(count);
            }
        });
    }

    /**
     * Source name and id come from boot config; any failure leaves what was read so far. Example:
     * a missing boot info gives "" and 0, while an id of "abc" keeps the name but leaves the id 0.
     */
    public final void initCallAbility() {
        String sourceName = "";
        long sourceId = 0;
        try {
            BootInfo bootInfo = UserManager.getInstance().getBootInfo();
            sourceName = bootInfo.getConfigInfo().getVideo_source_config();
            String id = bootInfo.getConfigInfo().getVideo_source_config_zg_appId();
            sourceId = Long.parseLong(id);
        } catch (Exception e) {
        }
        // The factory picks the listener for this source; the same object is set on the session as
        // its call listener and bound to the call ability manager.
        CallAbilityManager.OnCallAbilityListener callAbilityListener = CallAbilityFactory.INSTANCE.getCallAbilityListener(sourceName, sourceId);
        AppSession.getInstance().setCallListener((CallListener) callAbilityListener);
        CallAbilityManager.getInstance().bindOnCallAbilityListener(callAbilityListener);
    }

    /**
     * Both buttons end in the notification check: cancel calls it directly, confirm passes it as
     * the callback of the floating permission check.
     */
    public final void showFloatPermissionPopup() {
        CustomRightBluePopup rightBluePopup = new CustomRightBluePopup(
                this,
                getString(R.string.float_ingore),
                getString(R.string.float_open),
                getString(R.string.tip),
                getString(R.string.float_permission_tip)
        );
        new DialogBuilder.Builder(this)
                .setCustomPopup(rightBluePopup)
                .show();

        rightBluePopup.setOnConfirmClickListener(new CustomRightBluePopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                PermissionUtils.INSTANCE.checkFloatPermission(MainActivity.this, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        checkNotificationPermission();
                        return null;
                    }
                }, null);
            }
        });
        rightBluePopup.setOnCancelClickListener(new CustomRightBluePopup.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                checkNotificationPermission();
            }
        });
    }

    /**
     * Applies global settings to the Aria download engine; the Chinese comments give each value's
     * meaning and unit.
     */
    public final void configDownload() {
        Context context = getApplicationContext();
        // Falls back to the application instance from the utility library when no application
        // context is returned.
        if (context == null) context = Utils.getApp();
        DownloadConfig downloadConfig = Aria.get(context).getDownloadConfig();
        downloadConfig.setUseHeadRequest(false);//开启chunked传输状态下，是否需要开启header检测
        downloadConfig.setMaxSpeed(0);//限速设置，单位kb
        downloadConfig.setUseBlock(true);//是否需要开启分块下载
        downloadConfig.setThreadNum(5);
        downloadConfig.setMaxTaskNum(5);//同时下载任务数
        downloadConfig.setReTryNum(5);//下载失败重试次数
        downloadConfig.setReTryInterval(1000);//失败重试间隔，毫秒
        downloadConfig.setConnectTimeOut(5000);//连接超时时长，毫秒
        downloadConfig.setIOTimeOut(10 * 1000);//io异常超时时长，毫秒
        downloadConfig.setBuffSize(8192);
        downloadConfig.setConvertSpeed(false);//是否转换速度单位
        downloadConfig.setQueueMod(QueueMod.NOW.getTag());//队列模式
        downloadConfig.setUpdateInterval(250L);//进度更新间隔，单位毫秒
    }

    /**
     * 消息页面根据未读消息红点重新获取
     *
     * @param checkId
     */
    public final void refreshMessageTab(int checkId) {
        // Only a tap on the message tab while it is already the current tab asks the conversation
        // list to fetch the server unread count; other taps do nothing.
        switch (checkId) {
            case R.id.rb_msg:
                if (currentTab == 0) {
                    //获取最新服务器未读消息
                    ((ConversationFragment) fragments.get(0)).refreshUnreadCount();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the bar's radio ids to tabs; discovery goes through openDiscovery because it may open a
     * web page instead of a tab.
     */
    public final void onNavigationChecked(int id) {
        switch (id) {
            case R.id.rb_msg:
                switchTab(0);
                break;
            case R.id.rb_contact:
                switchTab(1);
                break;
            case R.id.rb_discovery:
                openDiscovery();
                break;
            case R.id.rb_mine:
                switchTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * Sent without the activity argument used by the other requests here; a successful result
     * replaces the stored group activity config.
     */
    public final void loadGroupActiveConfig() {
        HttpManager.requestAsync(new GroupActiveConfigurationApi(),
                new HttpCallback<HttpData<GroupActiveConfigurationApi.Result>>(new RequestHolder<>()) {

                    @Override
                    public void onFail(Exception e) {
                        // 本地先不清空
                    }

                    @Override
                    public void onSucceed(HttpData<GroupActiveConfigurationApi.Result> httpData) {
                        if (httpData != null && httpData.getData() != null) {
                            UserManager.getInstance().saveGroupActiveConfig(httpData.getData());
                        }
                    }

                });
    }

    @Override
    public void onEvent() {
        // A change of checked tab switches content; any tap, including one on the current tab,
        // goes to refreshMessageTab.
        navigationFragment.setOnTabCheckListener(new NavigationFragment.OnTabCheckListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onNavigationChecked(checkedId);
            }

            @Override
            public void onTabClicked(RadioGroup radioGroup, int checkId) {
                refreshMessageTab(checkId);
            }
        });

        // Registered now and again whenever a conversation changes with unread flagged.
        registerUnreadListener();
        // Assigned inside the call so onDestroy can remove the same listener.
        AppSession.getInstance().addConversationListener(conversationListener = new ConversationListener() {
            @Override
            public void onConversationChanged(boolean isFirst, boolean isUnread, boolean isTop, ConversationEntity conversationEntity) {
                if (isUnread) {
                    registerUnreadListener();
                }
            }

            @Override
            public void onConversationRemoved(ConversationEntity conversationEntity) {

            }
        });

        AppSession.getInstance().setFriendApplyListener(new FriendApplyListener() {
            @Override
            public void onFriendApply(String friendUid) {
                // Each incoming request is stored at once with ClockUtils.now() as its time
                // string, then the unread total is read back from the database and shown on the
                // friend tab (index 1) and the bar through runOnUiThread.
                FriendApplyEntity entity = new FriendApplyEntity(friendUid, 0, ClockUtils.now() + "", 0);
                FriendApplyUtil.getInstance().insert(entity);
                int unreadCount = FriendApplyUtil.getInstance().getUnReadFriendApply();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((FriendFragment) fragments.get(1)).setApplyCount(unreadCount);
                        navigationFragment.setFriendApplyCount(unreadCount);
                    }
                });
            }
        });
        // When online, the ip string is parsed as JSON into ContactIPEntity and its ip and area
        // are stored; a parse failure is only printed and the online flag is still written as 1 or
        // 0. Listeners are notified even without a login model.
        AppSession.getInstance().addOnlineStatusListener(onlineStatusListener = new OnlineStatusListener() {
            @Override
            public void onOnlineStatusChanged(boolean isOnline, String uid, String ip) {
                LoginModel loginModel = UserManager.getInstance().getLoginModel();
                if (loginModel != null) {
                    if (isOnline) {
                        try {
                            ContactIPEntity ipEntity = JsonUtil.getGson().fromJson(ip, ContactIPEntity.class);
                            ContactDaoManager.getInstance().updateIp(loginModel.getUserUID(), uid, ipEntity.getIp(), ipEntity.getArea());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ContactDaoManager.getInstance().updateOnlineStatus(loginModel.getUserUID(), uid, isOnline ? 1 : 0);
                }
                OnlineStatusNotifier.getInstance().notifyChanged(isOnline, uid);
            }
        });

        // A server-side config change runs the same config sync as initView.
        AppSession.getInstance().setConfigSyncListener(new ConfigSyncListener() {
            @Override
            public void onConfigChanged() {
                //同步配置数据
                ConfigSyncer.sync();
            }
        });

        // A deleted friend is removed from the contact table when logged in, and their
        // conversation is removed from the session in any case.
        AppSession.getInstance().setFriendDeleteListener(new FriendDeleteListener() {
            @Override
            public void onFriendDeleted(FriendDelMessage message) {

                LoginModel loginModel = UserManager.getInstance().getLoginModel();
                if (loginModel != null) {
                    ContactDaoManager.getInstance().deleteFriend(loginModel.getUserUID(), message.getFUid());
                }

                AppSession.getInstance().removeConversation(message.getFUid());
            }
        });

        // After reconnection role authority and the role table are reloaded; discovery is reloaded
        // by connectStatusCallback instead.
        AppSession.getInstance().setReconnectListener(new ReconnectListener() {
            @Override
            public void onReconnected() {
                //同步身份权限配置
                loadUserRoleAuthority();

                //同步角色配置表
                loadRoleConfig();
            }
        });

        // The translation config is updated from the pushed message; when it names a dialog, that
        // id is posted on the UI thread so an open chat can refresh its send settings.
        AppSession.getInstance().setTranslateConfigListener(new TranslateConfigListener() {
            @Override
            public void onTranslateConfigUpdated(UserTranslateConfigUploadMessage userTranslateConfigUploadMessage) {
                UserManager.getInstance().updateTranslateConfig(userTranslateConfigUploadMessage);
                if (userTranslateConfigUploadMessage != null && userTranslateConfigUploadMessage.getDialogId() != null) {
                    ThreadUtils.runOnUiThread(() -> {
                        EventBus.getInstance().with("updateChatSendTranslateConfig").setValue(userTranslateConfigUploadMessage.getDialogId());
                    });
                }
            }
        });

        //视频通话能力回调
        initCallAbility();

        // Kept in a field and bound to the live ability manager.
        liveAbilityListener = new LiveAbilityListenerImpl();
        LiveAbilityManager.getInstance().bindOnLiveAbilityListener(liveAbilityListener);

        //监听好友请求红点
        EventBus.getInstance().with("updateFriendApplyNum", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean update) {
                // Only true triggers a recount; false leaves the badges unchanged. The observer is
                // tied to this activity's lifecycle.
                if (update) {
                    int unreadCount = FriendApplyUtil.getInstance().getUnReadFriendApply();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //更新好友请求红点
                            ((FriendFragment) fragments.get(1)).setApplyCount(unreadCount);
                            navigationFragment.setFriendApplyCount(unreadCount);

                        }
                    });
                }
            }
        });
        //初始快应用
        QuickWebManager.getInstance().init(this);

        //连接状态监听
        ImConnectionManager.getInstance().addConnectStatusCallback(connectStatusCallback);
    }

    /**
     * Pages through friend requests since the stored sync time; each record is marked unread and
     * buffered. A full page fetches the next page, a short one ends the run with one insert, a
     * badge refresh and a new sync time. Example: 250 requests of 100 per page give pages 1, 2 and
     * 3 with offsets 0, 100, 200, and the third page of 50 ends the run.
     */
    public final void loadFriendApplies() {
        String syncKey = "/biz/friend/syncReqList" + userUid;
        String lastSyncTime = SPUtils.getInstance().getString(syncKey, "");
        HttpManager.postAsync(
                this,
                new ApplyListSyncApi()
                        .setPageNumber(pageNumber)
                        .setPageSize(pageSize)
                        .setPageStart(pageSize * (pageNumber - 1))
                        .setUserUid(userUid)
                        .setLastSyncTime(lastSyncTime),
                new HttpCallback<HttpData<ApplyListSyncApi.ApplyListResult>>(new RequestHolder<>()) {

                    @Override
                    public void onFail(Exception e) {
                        LogUtil.d("=======Exception=========================" + e);
                    }

                    @Override
                    public void onSucceed(HttpData<ApplyListSyncApi.ApplyListResult> httpData) {
                        // A missing data or records list ends the run without inserting or
                        // recounting.
                        if (httpData.getData() != null && httpData.getData().getRecords() != null) {
                            for (int i = 0; i < httpData.getData().getRecords().size(); i++) {
                                httpData.getData().getRecords().get(i).setIsRead(0);
                            }
                            applyList.addAll(httpData.getData().getRecords());
                            // With exactly 200 requests the third page is empty: the buffered 200
                            // are inserted but no sync time is stored, since there is no last
                            // record.
                            if (httpData.getData().getRecords() != null && !httpData.getData().getRecords().isEmpty() &&
                                    httpData.getData().getRecords().size() >= pageSize) {
                                pageNumber += 1;
                                loadFriendApplies();
                            } else {
                                //插入
                                FriendApplyUtil.getInstance().insertAll(applyList);
                                applyList.clear();
                                //更新消息数量红点
                                int unreadCount = FriendApplyUtil.getInstance().getUnReadFriendApply();
                                // Contact badges are refreshed, then the new unread total goes to
                                // the friend tab (index 1) and the bar.
                                ContactBadgeHelper.refresh(userUid);
                                ((FriendFragment) fragments.get(1)).setApplyCount(unreadCount);
                                navigationFragment.setFriendApplyCount(unreadCount);

                                //插入完事之后在存储最后一次同步的时间
                                if (httpData.getData().getRecords().size() > 0) {
                                    // The sync point is the latestUpdateTime of the last record on
                                    // the final page, saved only after the insert above.
                                    SPUtils.getInstance().put(syncKey, httpData.getData().getRecords().get(httpData.getData().getRecords().size() - 1).getLatestUpdateTime());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * With a password, a server key is fetched first and the check runs with both; without one the
     * check runs with nulls so a forced reset can still be reported. A failed key request only
     * prints the error.
     */
    public final void checkPasswordWithServerKey() {
        if (!TextUtils.isEmpty(password)) {
            HttpManager.requestAsync(this, new EncryptApi(), new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onSucceed(HttpData<String> data) {
                    checkWeakPassword(MainActivity.this.password, data.getData());
                }
            });
        } else {
            checkWeakPassword(null, null);
        }
    }

    public final void unbindPushService() {
        // The guard keeps unbind paired with an earlier bind; the service is then stopped because
        // bindPushService also started it.
        if (serviceBound && serviceConnection != null) {
            ServiceUtils.unbindService(serviceConnection);
            serviceBound = false;
            ServiceUtils.stopService(MsgPushService.class);
        }
    }

    /**
     * Only the page is reset; applyList is left as it is.
     */
    public void resetApplyPaging() {
        pageNumber = 1;
        loadFriendApplies();
    }

    /**
     * Called after every discovery load, successful or not, so the tab's visibility and the
     * fragment at index 2 match the list kept in memory.
     */
    public final void updateDiscoveryViews() {
        if (navigationFragment != null)
            navigationFragment.setDiscoveryVisible(hasDiscovery());
        ((DiscoveryFragment) fragments.get(2)).setDiscoveries(discoveries);
    }

    public final void loadDiscovery() {
        HttpManager.postAsync(this, new DiscoveryGetListApi(), new HttpCallback<HttpData<List<DiscoveryEntity>>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<List<DiscoveryEntity>> httpData) {
                // Null data keeps the previous list; an empty list clears it and hides the tab.
                if (httpData.getData() != null) {
                    discoveries.clear();
                    discoveries.addAll(httpData.getData());
                }
                updateDiscoveryViews();
            }

            @Override
            public void onFail(Exception e) {
                updateDiscoveryViews();
            }
        });
    }

    public final void loadRoleConfig() {
        // A successful result is handled on an IO thread: the roles are cached and stored as JSON,
        // then the session's role names are set from the user's role when that role shows its
        // name, and blanked otherwise. Without cached user info the session role names stay
        // unchanged.
        HttpManager.requestAsync(this, new GetRoleConfigApi(), new HttpCallback<HttpData<List<RoleConfigEntity>>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<List<RoleConfigEntity>> data) {
                if (data != null && data.getData() != null) {
                    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
                        @Override
                        public void onSuccess(Object result) {

                        }

                        @Override
                        public Object doInBackground() {
                            RoleConfigCache.getInstance().setRoleConfigs(data.getData());
                            ContactRoleConfigUtil.getInstance().insertAll(JsonUtil.getGson().toJson(data.getData()));
                            UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
                            if (userInfo != null) {
                                RoleConfigEntity roleConfigEntity = RoleConfigCache.getInstance().getRoleConfig(userInfo.getRoleId());
                                if (roleConfigEntity != null && roleConfigEntity.getShowRoleName()) {
                                    AppSession.getInstance().getConfig().setRoleName(roleConfigEntity.getRoleName());
                                    AppSession.getInstance().getConfig().setRoleNameEn(roleConfigEntity.getEnName());
                                } else {
                                    AppSession.getInstance().getConfig().setRoleName("");
                                    AppSession.getInstance().getConfig().setRoleNameEn("");
                                }
                            }
                            return null;
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e, false);
            }
        });
    }

    /**
     * Chat upload and team listeners are always notified. Each other feature is posted only when
     * its switch differs from its shown value, which is then updated. Example: walletSwitch true
     * with walletShown false posts "walletSwitch" once; a second call with the same config posts
     * nothing for it.
     */
    public static void notifySwitchChanges() {
        // 上传工具开关
        EventBus.getInstance().with("updateChatUpFile").setValue("");

        //团队页面
        EventBus.getInstance().with("showTeam").setValue("");
        //文件助手开关
        if (AppConfig.fileHelperShown != AppConfig.fileHelperSwitch) {
            AppConfig.fileHelperShown = AppConfig.fileHelperSwitch;
            EventBus.getInstance().with("showFileHelper").setValue("");
        }
        //翻译开关
        if (AppConfig.translateShown != AppConfig.translateSwitch) {
            AppConfig.translateShown = AppConfig.translateSwitch;
            EventBus.getInstance().with("translate_switch").setValue("");
        }
        //钱包统一开关
        if (AppConfig.walletShown != AppConfig.walletSwitch) {
            AppConfig.walletShown = AppConfig.walletSwitch;
            EventBus.getInstance().with("walletSwitch").setValue("");
        }
        //红包开关
        if (AppConfig.redPackShown != AppConfig.redPackSwitch) {
            AppConfig.redPackShown = AppConfig.redPackSwitch;
            EventBus.getInstance().with("redPackSwitch").setValue("");
        }
        //积分转换开关
        if (AppConfig.pointsRedemptionShown != AppConfig.pointsRedemptionSwitch) {
            AppConfig.pointsRedemptionShown = AppConfig.pointsRedemptionSwitch;
            EventBus.getInstance().with("pointsRedemptionSwitch").setValue("");
        }
    }

    /**
     * Leaves outState empty: super is not called, so no activity, view or fragment state is
     * written for recreation.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the version check created an updater that exposes a
        // listener.
        if (appUpdater != null && appUpdater.getActivityResultListener() != null) {
            appUpdater.getActivityResultListener().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back sends the user to the home screen instead of finishing this activity; when no home
     * activity resolves, or starting it throws, the task is moved to the back. The method always
     * returns true.
     */
    @Override
    public boolean onHandleOnBackPressed() {
        // 定义返回桌面的Intent
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addCategory(Intent.CATEGORY_DEFAULT);

            if (homeIntent.resolveActivity(getPackageManager()) != null) {
                // 添加新任务标记
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
            } else {
                // 备用方案：直接最小化当前任务
                moveTaskToBack(true);
            }
        } catch (Exception e) {
            moveTaskToBack(true);
        }
        return true;
    }

}
