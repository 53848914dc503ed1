package unnamed;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.oss.UploadListener;
import com.pelsavia.base.oss.UploadManager;
import com.pelsavia.base.oss.core.UploadResult;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.db.greendao.ConversationEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.pelsavia.imsdk.http.api.MessageForwardPreCheckApi;
import com.pelsavia.imsdk.http.api.RecommendFriendApi;
import com.pelsavia.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.pelsavia.imsdk.netty.model.GroupMember;
import com.pelsavia.imsdk.netty.model.ImageMsgContent;
import com.pelsavia.imsdk.netty.model.MergeForwardMessage;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.pelsavia.imsdk.netty.model.call.BizCallEvent;
import com.pelsavia.imsdk.netty.model.call.GroupCallNotifyEvent;
import com.pelsavia.imsdk.netty.request.TcpHttpClient;
import com.pelsavia.imsdk.netty.request.param.RequestParams;
import com.pelsavia.imsdk.proto.message.FriendDelMessage;
import com.pelsavia.imsdk.proto.message.UserTranslateConfigUploadMessage;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The IM SDK's facade. {@code with(ctx)...build()} opens the session's IM link to the server the
 * settings name and signs in with its token; its operations are requests over that link
 * (TcpHttpClient), and the server's pushes reach the listeners it holds, on the main thread. It keeps
 * what it learns in memory: the messages of each chat (keyed by the chat's id as this user sees it,
 * the peer's uid or the group's id), the recent-chat list (ConversationManager), groups and friends
 * (ContactDaoManager) and group members (GroupMemberCache).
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
    private final Map<String, List<MsgBean>> messages = new ConcurrentHashMap<>();
    private final Map<String, List<MessageListener>> messageListeners = new ConcurrentHashMap<>();
    private final List<ConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    private volatile String currentPeer;

    /** An answer's data, on the main thread. */
    interface Answer<T> {
        void onData(T data);
    }

    /** A refused or failed request, on the main thread; code -1 when no reply came. */
    interface Failure {
        void onFail(int code, String message);
    }

    /** A page of a chat's history as the server gives it. */
    private static class HistoryPage {
        List<MsgBean> list;
        boolean hasMore;
    }

    private static final Gson GSON = JsonUtil.getGson();

    private AppSession(Context context, Config config) {
        this.context = context;
        this.config = config;
        addPushListener("message", data -> received(GSON.fromJson(data, MsgBean.class)));
        addPushListener("recall", data -> recalled(GSON.fromJson(data, MsgBean.class)));
        addPushListener("online", data -> OnlineStatusManager.getInstance().onStatusChanged(
                data.getAsJsonObject().get("uid").getAsString(), data.getAsJsonObject().get("online").getAsBoolean(), null));
        addPushListener("read", data -> {
            for (MsgBean read : GSON.fromJson(data, MsgBean[].class)) {
                MsgBean held = findMessage(read.targetId, read.fp);
                if (held != null) {
                    held.sendStatus = read.sendStatus;
                    held.sendReadCount = read.sendReadCount;
                    sendResult(held);
                }
            }
        });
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

    /** The signed-in user's name, nickname and avatar, as the messages sent from now on carry them. */
    public void updateUserProfile(String userName, String nickname, String avatar) {
        config.userName = userName;
        config.nickname = nickname;
        config.avatar = avatar;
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

    /** Sends a request over the link; its answer or failure comes on the main thread. params: name, value, ... (null values left out). */
    static <T> void request(String path, Type dataType, Answer<T> answer, Failure failure, Object... params) {
        RequestParams request = RequestParams.obtain();
        request.setPath(path);
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                request.addParam((String) params[i], params[i + 1]);
            }
        }
        TcpHttpClient.postAsync(request, new TcpHttpClient.Callback<HttpData<T>>() {
            @Override
            public void onSuccess(HttpData<T> reply) {
                ThreadUtils.runOnUiThread(() -> {
                    if (reply.isSucceed()) {
                        answer.onData(reply.data);
                    } else {
                        failure.onFail(reply.code, reply.message);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                ThreadUtils.runOnUiThread(() -> failure.onFail(-1, String.valueOf(e.getMessage())));
            }
        }, false, TypeToken.getParameterized(HttpData.class, dataType).getType(), null);
    }

    /**
     * Sends msg (from any thread): it is kept at once as sending, then as sent (with the server's
     * id and time) or failed when the server answers; the chat's message listeners hear the outcome.
     */
    public void sendMessage(MsgBean msg) {
        msg.fromRealUid = config.userUid;
        msg.fromNickName = config.nickname;
        msg.fromAvatar = config.avatar;
        msg.isMeSend = true;
        msg.sendStatus = MsgBean.STATUS_SENDING;
        keep(msg.targetId, msg);
        request("/message/send", MsgBean.class, (MsgBean stored) -> {
            msg.sMsgId = stored.sMsgId;
            msg.localSendTime = stored.localSendTime;
            msg.sendTotalCount = stored.sendTotalCount;
            msg.sendStatus = MsgBean.STATUS_SENT;
            keep(msg.targetId, msg);
            conversationChanged(msg.targetId, msg, false);
            sendResult(msg);
        }, (code, message) -> {
            msg.sendStatus = MsgBean.STATUS_FAILED;
            sendResult(msg);
        }, "fp", msg.fp, "chatType", msg.chatType, "targetId", msg.targetId, "messageType", msg.messageType,
                "content", msg.content, "quoteID", msg.quoteID, "noticeID", msg.noticeID, "filePath", msg.filePath, "thumbPath", msg.thumbPath);
    }

    private void sendResult(MsgBean msg) {
        for (MessageListener listener : listenersOf(msg.targetId)) {
            listener.onMessageResult(msg, msg.sendStatus);
        }
    }

    /** Hears the chat's new messages and the outcome of the messages sent in it. */
    public void addNewMessageListener(String conversationId, MessageListener listener) {
        messageListeners.computeIfAbsent(conversationId, c -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private List<MessageListener> listenersOf(String chatId) {
        List<MessageListener> listeners = chatId == null ? null : messageListeners.get(chatId);
        return listeners == null ? new ArrayList<>() : listeners;
    }

    /** A message pushed by the server: kept, counted in its conversation and handed to the chat's listeners. */
    private void received(MsgBean msg) {
        msg.isMeSend = msg.fromRealUid != null && msg.fromRealUid.equals(config.userUid);
        String chatId = msg.chatType == MsgBean.CHAT_GROUP || msg.isMeSend ? msg.targetId : msg.fromRealUid;
        keep(chatId, msg);
        conversationChanged(chatId, msg, !msg.isMeSend && !chatId.equals(currentPeer));
        for (MessageListener listener : listenersOf(chatId)) {
            listener.onNewMessage(msg, chatId);
        }
    }

    /** Keeps msg in its chat in time order, in place of a held message with the same fp. */
    private void keep(String chatId, MsgBean msg) {
        List<MsgBean> list = messages.computeIfAbsent(chatId, c -> new ArrayList<>());
        synchronized (list) {
            list.removeIf(held -> held.fp != null && held.fp.equals(msg.fp));
            int at = list.size();
            while (at > 0 && list.get(at - 1).localSendTime > msg.localSendTime) {
                at--;
            }
            list.add(at, msg);
        }
    }

    private List<MsgBean> held(String chatId) {
        List<MsgBean> list = messages.get(chatId);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** The chat's message with this fp, also one inside a merged forward the chat holds; null when not held. */
    public MsgBean findMessage(String chatId, String fp) {
        return chatId == null || fp == null ? null : find(held(chatId), fp);
    }

    private static MsgBean find(List<MsgBean> list, String fp) {
        for (MsgBean msg : list) {
            if (fp.equals(msg.fp)) {
                return msg;
            }
        }
        for (MsgBean msg : list) {
            if (msg.messageType == MsgBean.TYPE_MERGE_FORWARD && msg.content != null) {
                MergeForwardMessage merged = GSON.fromJson(msg.content, MergeForwardMessage.class);
                MsgBean inner = merged == null || merged.msgBeans == null ? null : find(merged.msgBeans, fp);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The chat's held messages with these fps, in their order; those not held are left out. */
    public List<MsgBean> getMessages(String chatId, ArrayList<String> msgFps) {
        List<MsgBean> found = new ArrayList<>();
        for (String fp : msgFps) {
            MsgBean msg = findMessage(chatId, fp);
            if (msg != null) {
                found.add(msg);
            }
        }
        return found;
    }

    /**
     * The chat's latest messages, oldest first: every one since endTime, or the newest page when
     * endTime is 0. From the server, kept in memory; from memory when fromServer is false or the
     * server fails.
     */
    public void queryLatestMessages(String chatId, boolean fromServer, long endTime, MessageListCallback callback) {
        if (!fromServer) {
            ThreadUtils.runOnUiThread(() -> callback.onMessagesLoaded(heldSince(chatId, endTime), false, true));
            return;
        }
        request("/message/history", HistoryPage.class, (HistoryPage page) -> {
            for (MsgBean msg : page.list) {
                msg.isMeSend = msg.fromRealUid.equals(config.userUid);
                keep(chatId, msg);
            }
            callback.onMessagesLoaded(new ArrayList<>(page.list), page.hasMore, true);
        }, (code, message) -> callback.onMessagesLoaded(heldSince(chatId, endTime), false, true), "chatId", chatId, "since", endTime);
    }

    private List<MsgBean> heldSince(String chatId, long time) {
        List<MsgBean> list = held(chatId);
        list.removeIf(msg -> msg.localSendTime < time);
        return list;
    }

    /**
     * The recent-chat list, from the server (or, when fromMemory and it is loaded, as held; or as held
     * when the server fails): the listener's onLoaded gets every entry and those with messages, newest first.
     */
    public void loadConversations(boolean fromMemory, ConversationListener listener) {
        ConversationManager store = ConversationManager.getInstance();
        if (fromMemory && store.isLoaded(config.userUid)) {
            ThreadUtils.runOnUiThread(() -> conversationsLoaded(listener));
            return;
        }
        request("/conversation/list", new TypeToken<List<ConversationEntity>>() { }.getType(), (List<ConversationEntity> list) -> {
            store.replaceAll(config.userUid, list);
            conversationsLoaded(listener);
        }, (code, message) -> conversationsLoaded(listener));
    }

    private void conversationsLoaded(ConversationListener listener) {
        List<ConversationEntity> all = ConversationManager.getInstance().getConversations(config.userUid);
        List<ConversationEntity> recent = new ArrayList<>(all);
        recent.removeIf(c -> c.lastTime == 0);
        recent.sort((a, b) -> Long.compare(b.lastTime, a.lastTime));
        listener.onLoaded(all.size(), all, recent);
        unreadChanged();
    }

    /** Hears every change to the recent-chat list. */
    public void addConversationListener(ConversationListener listener) {
        conversationListeners.add(listener);
    }

    public void removeConversationListener(ConversationListener listener) {
        conversationListeners.remove(listener);
    }

    /** A message of the chat was sent or received: its entry takes the message's time (and an unread). */
    private void conversationChanged(String chatId, MsgBean last, boolean unread) {
        ConversationEntity c = ConversationManager.getInstance().getConversation(chatId);
        if (c == null) {
            c = new ConversationEntity();
            c.peerUid = chatId;
            c.dialogType = last.chatType == MsgBean.CHAT_GROUP ? ConversationEntity.DIALOG_GROUP : ConversationEntity.DIALOG_SINGLE;
            GroupEntity group = ContactDaoManager.getInstance().getGroup(config.userUid, chatId);
            ContactEntity friend = ContactDaoManager.getInstance().getFriend(config.userUid, chatId);
            if (group != null) {
                c.groupName = group.groupName;
                c.avatar = group.groupAvatar;
            } else if (friend != null) {
                c.userName = friend.userName;
                c.nickname = friend.nickname;
                c.avatar = friend.avatar;
            } else if (!last.isMeSend) {
                c.nickname = last.fromNickName;
                c.avatar = last.fromAvatar;
            }
        }
        c.lastTime = Math.max(c.lastTime, last.localSendTime);
        if (unread) {
            c.unreadCount++;
        }
        boolean first = ConversationManager.getInstance().put(config.userUid, c);
        for (ConversationListener listener : conversationListeners) {
            listener.onConversationChanged(first, c.unreadCount > 0, c.pinnedTime > 0, c);
        }
        unreadChanged();
    }

    /** The chat now open on screen: its incoming messages add no unread count. */
    public void setCurrentPeer(String peerUid) {
        currentPeer = peerUid;
    }

    /** Tells the server the chat is read up to the message lastMsgId (the senders are told); answers with its entry, which the recent-chat list and the unread total take. */
    public void sendReadReceipt(String lastMsgId, String peerUid, ConversationCallback callback) {
        request("/message/read", ConversationEntity.class, (ConversationEntity c) -> {
            ConversationEntity held = ConversationManager.getInstance().getConversation(peerUid);
            if (held != null) {
                c.pinnedTime = held.pinnedTime;
                c.dnd = held.dnd;
            }
            ConversationManager.getInstance().put(config.userUid, c);
            conversationUpdated(c);
            unreadChanged();
            for (MsgBean msg : held(peerUid)) {
                if (!msg.isMeSend && msg.sMsgId != null && (lastMsgId == null || Long.parseLong(msg.sMsgId) <= Long.parseLong(lastMsgId))) {
                    msg.sendStatus = MsgBean.STATUS_READ;
                }
            }
            callback.onSuccess(c);
        }, callback::onFail, "chatId", peerUid, "sMsgId", lastMsgId);
    }

    /** The group: the copy held first (onLoaded), then the server's (onUpdated, or onPartial when it is not usable). */
    public void getGroupInfo(String chatId, GroupCallback callback) {
        GroupEntity held = ContactDaoManager.getInstance().getGroup(config.userUid, chatId);
        if (held != null) {
            ThreadUtils.runOnUiThread(() -> callback.onLoaded(held));
        }
        loadGroup(chatId, group -> {
            if (group.groupStatus == 0) {
                callback.onUpdated(group);
            } else {
                callback.onPartial(group, group.groupStatus);
            }
        }, callback::onFail);
    }

    /** The group from the server: onGroupInfo, or onGroupState when it is not usable. */
    public void getGroupInfo(String chatId, GroupInfoCallback callback) {
        loadGroup(chatId, group -> {
            if (group.groupStatus == 0) {
                callback.onGroupInfo(group);
            } else {
                callback.onGroupState(group, group.groupStatus);
            }
        }, callback::onFail);
    }

    private void loadGroup(String groupId, Answer<GroupEntity> answer, Failure failure) {
        request("/group/info", GroupEntity.class, (GroupEntity group) -> {
            GroupEntity held = ContactDaoManager.getInstance().getGroup(config.userUid, groupId);
            if (held != null && group.groupMemberList == null) {
                group.groupMemberList = held.groupMemberList;
            }
            ContactDaoManager.getInstance().insertOrReplace(config.userUid, group);
            answer.onData(group);
        }, failure, "groupId", groupId);
    }

    /** The group's members from the server, also kept in GroupMemberCache and on the held group. */
    public void getGroupMembers(String groupId, GroupMembersCallback callback) {
        request("/group/members", new TypeToken<List<GroupMember>>() { }.getType(), (List<GroupMember> members) -> {
            for (GroupMember member : members) {
                ContactEntity friend = ContactDaoManager.getInstance().getFriend(config.userUid, member.userUid);
                member.remark = friend == null ? null : friend.remarks;
            }
            GroupMemberCache.getInstance().put(groupId, members);
            GroupEntity held = ContactDaoManager.getInstance().getGroup(config.userUid, groupId);
            if (held != null) {
                held.groupMemberList = members;
            }
            callback.onSuccess(members);
        }, callback::onFail, "groupId", groupId);
    }

    /** The group's admins (role 1), from its members. */
    public void getGroupAdminList(String groupId, GroupMembersCallback callback) {
        getGroupMembers(groupId, new GroupMembersCallback() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                List<GroupMember> admins = new ArrayList<>(members);
                admins.removeIf(m -> m.role != 1);
                callback.onSuccess(admins);
            }

            @Override
            public void onFail(int code, String message) {
                callback.onFail(code, message);
            }
        });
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

        /** How many merged forwards deep the forward detail page still opens one inside another. */
        public int maxForwardLayers = 3;

        public int getMaxForwardLayers() {
            return maxForwardLayers;
        }

        /** The address the server's file paths are under. */
        public String getFileBaseUrl() {
            String base = UserManager.getInstance().getServerUrl();
            return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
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
            if (config.userUid != null) {
                ContactSyncer.sync(config.userUid);
            }
            return session;
        }
    }

    // ---- Group management: the group owner's and admins' settings, mutes, admins, names and quitting.

    /** A group's mute-all state as the server keeps it. */
    private static class AllShutState {
        boolean allShut;
        boolean serviceChatAllShut;
        long allShutTime;
        long serviceChatTime;
    }

    /** The chat's held messages, oldest first. */
    List<MsgBean> heldMessages(String chatId) {
        return held(chatId);
    }

    public void loadGroupAllShut(String groupId, GroupAllShutCallback callback) {
        request("/group/allShut", AllShutState.class, (AllShutState s) -> callback.onResult(s.allShut, s.serviceChatAllShut, s.allShutTime, s.serviceChatTime),
                callback::onFail, "groupId", groupId);
    }

    public void setAllShut(String groupId, boolean allShut, ActionCallback callback) {
        setGroupSetting(groupId, "allShut", allShut, callback);
    }

    /** Whether members may chat with each other one to one. */
    public void setPrivateChat(String groupId, boolean enabled, ActionCallback callback) {
        setGroupSetting(groupId, "privateChat", enabled, callback);
    }

    /** Whether members may place audio and video calls in the group. */
    public void setNetCall(String groupId, boolean enabled, ActionCallback callback) {
        setGroupSetting(groupId, "netCall", enabled, callback);
    }

    /** Whether the server pushes the group's messages to members' devices. */
    public void setServerMsgNotify(String groupId, boolean enabled, ActionCallback callback) {
        setGroupSetting(groupId, "messageInform", enabled, callback);
    }

    /** Whether new members see the messages sent before they joined. */
    public void setNewMemberSeeHis(String groupId, boolean enabled, ActionCallback callback) {
        setGroupSetting(groupId, "showHistory", enabled, callback);
    }

    /** hidden true keeps the group's QR code from members (the group's showQrCode becomes false). */
    public void setShowQrCode(String groupId, boolean hidden, ActionCallback callback) {
        setGroupSetting(groupId, "showQrCode", !hidden, callback);
    }

    /** Whether the group's activity scores are kept. */
    public void setServerGroupActive(String groupId, boolean enabled, ActionCallback callback) {
        setGroupSetting(groupId, "activeEnabled", enabled, callback);
    }

    /** Writes one of the group's on/off settings (owner and admins only); the held group takes it once the server has. */
    private void setGroupSetting(String groupId, String name, boolean value, ActionCallback callback) {
        request("/group/setting", Object.class, data -> {
            GroupEntity held = ContactDaoManager.getInstance().getGroup(config.userUid, groupId);
            if (held != null) {
                JsonObject json = GSON.toJsonTree(held).getAsJsonObject();
                json.addProperty(name, value);
                GroupEntity updated = GSON.fromJson(json, GroupEntity.class);
                updated.groupMemberList = held.groupMemberList;
                ContactDaoManager.getInstance().insertOrReplace(config.userUid, updated);
            }
            callback.onSuccess();
        }, callback::onFail, "groupId", groupId, "name", name, "value", value);
    }

    public void loadForbidList(String groupId, GroupForbidListCallback callback) {
        request("/group/forbid/list", new TypeToken<ArrayList<GroupEntity.GroupMemberForbidDTO>>() { }.getType(),
                callback::onResult, callback::onFail, "groupId", groupId);
    }

    /** Mutes (status 1) the members for duration seconds (-1 until lifted) or lifts their mute (status 0). */
    public void setMembersEstoppel(String groupId, int status, long duration, ArrayList<String> userUids, ActionCallback callback) {
        request("/group/forbid", Object.class, data -> callback.onSuccess(), callback::onFail,
                "groupId", groupId, "status", status, "duration", duration, "userUids", GSON.toJson(userUids));
    }

    /** setMembersEstoppel under the name the mute list uses; its callers pass status 0. */
    public void removeForbidMembers(String groupId, int status, long duration, ArrayList<String> userUids, ActionCallback callback) {
        setMembersEstoppel(groupId, status, duration, userUids, callback);
    }

    /** Leaves the group; the owner leaving dissolves it. The held group stays until removeLocalGroup. */
    public void quitGroup(String groupId, ActionCallback callback) {
        request("/group/quit", Object.class, data -> callback.onSuccess(), callback::onFail, "groupId", groupId);
    }

    /** Forgets the group: its held copy, members, conversation and messages. */
    public void removeLocalGroup(String groupId) {
        ContactDaoManager.getInstance().removeGroup(config.userUid, groupId);
        GroupMemberCache.getInstance().remove(groupId);
        ConversationManager.getInstance().remove(groupId);
        messages.remove(groupId);
    }

    public void updateGroupName(String groupId, String name, ActionCallback callback) {
        updateGroup(groupId, "name", name, g -> g.groupName = name, callback);
    }

    public void updateGroupAvatar(String groupId, String avatarUrl, ActionCallback callback) {
        updateGroup(groupId, "avatar", avatarUrl, g -> g.groupAvatar = avatarUrl, callback);
    }

    /** My nickname in the group. */
    public void updateGroupNick(String groupId, String nickname, ActionCallback callback) {
        updateGroup(groupId, "nickname", nickname, g -> g.nicknameInGroup = nickname, callback);
    }

    private void updateGroup(String groupId, String field, String value, Answer<GroupEntity> apply, ActionCallback callback) {
        request("/group/update", Object.class, data -> {
            GroupEntity held = ContactDaoManager.getInstance().getGroup(config.userUid, groupId);
            if (held != null) {
                apply.onData(held);
            }
            callback.onSuccess();
        }, callback::onFail, "groupId", groupId, field, value);
    }

    /** Makes the members admins (add) or members again (owner only). */
    public void updateGroupAdmins(String groupId, ArrayList<String> userUids, boolean add, ActionCallback callback) {
        request("/group/admins", Object.class, data -> callback.onSuccess(), callback::onFail,
                "groupId", groupId, "userUids", GSON.toJson(userUids), "add", add);
    }

    /** Hands the group to another member (owner only); the old owner stays as a member. */
    public void transferGroupOwner(String groupId, String userUid, ActionCallback callback) {
        request("/group/transfer", Object.class, data -> callback.onSuccess(), callback::onFail, "groupId", groupId, "userUid", userUid);
    }

    // ---- Files, forwarding, the history filter and system notices ----

    /** The outcome of loadMessageSender: the message's fp, and whether the sender was found. */
    public interface SenderCallback {
        void onResult(String fp, boolean found);
    }

    /** The outcome of deleteMessages: the fps deleted, and whether the server agreed. */
    public interface DeleteCallback {
        void onResult(List<String> deletedFps, boolean success);
    }

    private final Map<String, List<HistoryListener>> historyListeners = new ConcurrentHashMap<>();

    /** Hears the pages loadHistory loads for the chat. */
    public void addHistoryListener(String conversationId, HistoryListener listener) {
        historyListeners.computeIfAbsent(conversationId, c -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeHistoryListener(String conversationId, HistoryListener listener) {
        List<HistoryListener> listeners = historyListeners.get(conversationId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Loads a page of the chat's history into memory: the newest when firstLoad (at least
     * unreadCount messages), else the page before anchor. The chat's history listeners get every
     * message held, oldest first (onHistoryLoaded), or onLoadFinished when no older message is left;
     * onEmpty when the chat has none. localOnly hands over what is held without asking the server.
     */
    public void loadHistory(String conversationId, boolean firstLoad, boolean localOnly, MsgBean anchor, int loadedCount, int unreadCount) {
        List<HistoryListener> listeners = historyListeners.getOrDefault(conversationId, new ArrayList<>());
        if (localOnly) {
            ThreadUtils.runOnUiThread(() -> historyLoaded(listeners, conversationId, true, unreadCount));
            return;
        }
        String before = firstLoad || anchor == null ? null : anchor.sMsgId;
        request("/message/history", HistoryPage.class, (HistoryPage page) -> {
            for (MsgBean msg : page.list) {
                msg.isMeSend = config.userUid.equals(msg.fromRealUid);
                keep(conversationId, msg);
            }
            historyLoaded(listeners, conversationId, firstLoad || !page.list.isEmpty(), unreadCount);
        }, (code, message) -> historyLoaded(listeners, conversationId, false, unreadCount),
                "chatId", conversationId, "before", before, "count", Math.max(20, unreadCount));
    }

    private void historyLoaded(List<HistoryListener> listeners, String chatId, boolean loaded, int unreadCount) {
        List<MsgBean> all = held(chatId);
        for (HistoryListener listener : listeners) {
            if (all.isEmpty()) {
                listener.onEmpty();
            }
            if (loaded) {
                listener.onHistoryLoaded(all, unreadCount);
            } else {
                listener.onLoadFinished(all, true);
            }
        }
    }

    /** Marks every message of the chat read, on the server and in the recent-chat list. */
    public void markAsRead(String conversationId) {
        sendReadReceipt(null, conversationId, new ConversationCallback() {
            @Override
            public void onSuccess(ConversationEntity conversation) {
            }

            @Override
            public void onFail(int code, String message) {
                LogUtil.d("not marked read: " + code + " " + message);
            }
        });
    }

    /** Gives msg its sender's names and avatar as the friend list has them; found is false for a stranger. */
    public void loadMessageSender(MsgBean msg, String fromUid, String conversationId, boolean refresh, SenderCallback callback) {
        ContactEntity friend = ContactDaoManager.getInstance().getFriend(config.userUid, fromUid);
        if (friend != null) {
            msg.fromNickName = friend.getNickNameOrRemark();
            msg.fromAvatar = friend.avatar;
            msg.fromDisableStatus = friend.disableStatus;
        }
        ThreadUtils.runOnUiThread(() -> callback.onResult(msg.fp, friend != null));
    }

    /** Deletes the messages for this user (the server no longer lists them to them) and from memory. */
    public void deleteMessages(List<MsgBean> msgs, boolean fromServer, DeleteCallback callback) {
        List<String> fps = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (MsgBean msg : msgs) {
            fps.add(msg.fp);
            if (msg.sMsgId != null) {
                ids.add(msg.sMsgId);
            }
        }
        Runnable forget = () -> {
            for (List<MsgBean> list : messages.values()) {
                synchronized (list) {
                    list.removeIf(held -> fps.contains(held.fp));
                }
            }
        };
        if (!fromServer || ids.isEmpty()) {
            forget.run();
            ThreadUtils.runOnUiThread(() -> callback.onResult(fps, true));
            return;
        }
        request("/message/delete", Object.class, data -> {
            forget.run();
            callback.onResult(fps, true);
        }, (code, message) -> callback.onResult(new ArrayList<>(), false), "ids", ids);
    }

    /**
     * The group's members whose name in the group (byName), remark (byRemark) or uid (byUid)
     * contains keyword, from the server's member list; none when it cannot be had.
     */
    public void searchGroupMembers(String groupId, String keyword, boolean byName, boolean byRemark, boolean byUid, GroupMembersListener listener) {
        getGroupMembers(groupId, new GroupMembersCallback() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                List<GroupMember> found = new ArrayList<>();
                for (GroupMember m : members) {
                    if (byName && contains(m.getRealSendName(), keyword) || byRemark && contains(m.remark, keyword)
                            || byUid && contains(m.userUid, keyword)) {
                        found.add(m);
                    }
                }
                listener.onMembersLoaded(found);
            }

            @Override
            public void onFail(int code, String message) {
                listener.onMembersLoaded(new ArrayList<>());
            }
        });
    }

    private static boolean contains(String text, String keyword) {
        return text != null && keyword != null && text.contains(keyword);
    }

    /** A list of a chat's messages, on the main thread. */
    public interface MessagesCallback {
        void onMessages(List<MsgBean> list);
    }

    /**
     * The chat's pictures and videos, oldest first (a fresh list), from the server: all of them but
     * the offset newest, from the senders given (everyone's when none is); none when the server fails.
     */
    public void queryMediaMessages(String chatId, int offset, Set<String> senderIds, MessagesCallback callback) {
        request("/message/media", new TypeToken<List<MsgBean>>() { }.getType(), (List<MsgBean> list) -> {
            for (MsgBean msg : list) {
                msg.isMeSend = config.userUid.equals(msg.fromRealUid);
            }
            callback.onMessages(list);
        }, (code, message) -> callback.onMessages(new ArrayList<>()),
                "chatId", chatId, "offset", offset, "senders", senderIds == null ? new ArrayList<>() : new ArrayList<>(senderIds));
    }

    /** Keeps where the file of the chat's message fp now is on this device. */
    public void updateLocalFilePath(String chatId, String msgFp, String localPath) {
        MsgBean msg = findMessage(chatId, msgFp);
        if (msg != null) {
            msg.localFilePath = localPath;
        }
    }

    /** Where the file of a chat's file message downloads to: the app's files, a folder per chat, the file's own name. */
    public String getDownloadFilePath(String chatId, MsgBean msg) {
        File dir = new File(context.getFilesDir(), "download/" + chatId);
        dir.mkdirs();
        return new File(dir, new File(ImageEffects.getFileInfo(msg).first).getName()).getPath();
    }

    /** The outcome of recommendFriend. */
    public interface RecommendCallback {
        void onResult(boolean sent);
    }

    /** Forwards msg to each target (as forwardMessages). */
    public void forwardMessage(MsgBean msg, ArrayList<ForwardModel.Target> targets, boolean isGroupMsg, String extra, ForwardCallback callback) {
        ArrayList<MsgBean> one = new ArrayList<>();
        one.add(msg);
        forwardMessages(one, targets, isGroupMsg, extra, callback);
    }

    /**
     * Sends copies of msgs, in order, to each target as the user's own messages; the server sends
     * none when it refuses a target (the refusal comes back with its code). The copies are kept in
     * their chats.
     */
    public void forwardMessages(ArrayList<MsgBean> msgs, ArrayList<ForwardModel.Target> targets, boolean isGroupMsg, String extra, ForwardCallback callback) {
        request("/message/forward", new TypeToken<List<MsgBean>>() { }.getType(), (List<MsgBean> copies) -> {
            keepSent(copies);
            callback.onResult(true, null);
        }, (code, message) -> callback.onResult(false, code == -1 ? null : new com.pelsavia.imsdk.http.HttpData(code, message)),
                "msgs", msgs, "targets", targets, "fromChatType", isGroupMsg ? MsgBean.CHAT_GROUP : MsgBean.CHAT_SINGLE, "extra", extra);
    }

    private void keepSent(List<MsgBean> copies) {
        for (MsgBean copy : copies) {
            copy.isMeSend = true;
            keep(copy.targetId, copy);
            conversationChanged(copy.targetId, copy, false);
        }
    }

    /** Asks the server which targets can't receive a forward of count messages. */
    public void preCheckForward(List<MessageForwardPreCheckApi.Body> targets, int count, PreCheckCallback callback) {
        MessageForwardPreCheckApi api = new MessageForwardPreCheckApi(targets, count);
        request(api.getApi(), new TypeToken<ArrayList<MessageForwardPreCheckApi.Response>>() { }.getType(),
                (ArrayList<MessageForwardPreCheckApi.Response> refused) -> callback.onResult(refused == null ? new ArrayList<>() : refused),
                callback::onFail, "dialogs", api.dialogs, "count", api.count);
    }

    /** Sends the card of the user recommendUid to each target; sent is false when the server refuses. */
    public void recommendFriend(String recommendUid, ArrayList<RecommendFriendApi.Request> targets, RecommendCallback callback) {
        RecommendFriendApi api = new RecommendFriendApi(recommendUid, targets);
        request(api.getApi(), new TypeToken<List<MsgBean>>() { }.getType(), (List<MsgBean> cards) -> {
            keepSent(cards);
            callback.onResult(true);
        }, (code, message) -> callback.onResult(false), "recommendUid", api.recommendUid, "targets", api.targets);
    }

    /**
     * Sends an image message whose picture is a local file: kept at once as sending, the file is
     * uploaded, then the message goes with the file's URL (as sendMessage); a failed upload fails it.
     */
    public void sendImageMessage(MsgBean msg) {
        msg.sendStatus = MsgBean.STATUS_SENDING;
        keep(msg.targetId, msg);
        UploadManager uploads = UploadManager.getInstance();
        uploads.registerListener(new UploadListener() {
            @Override
            public void onSuccess(String key, UploadResult result) {
                if (msg.fp.equals(key)) {
                    uploads.unregisterListener(this);
                    msg.filePath = result.getUrl();
                    msg.content = GSON.toJson(ImageMsgContent.obtain(msg.localFilePath, result.getUrl()));
                    sendMessage(msg);
                }
            }

            @Override
            public void onFail(String key, Exception e) {
                if (msg.fp.equals(key)) {
                    uploads.unregisterListener(this);
                    msg.sendStatus = MsgBean.STATUS_FAILED;
                    sendResult(msg);
                }
            }
        });
        uploads.upload(msg.localFilePath, 4, msg.fp);
    }

    /**
     * The merged forward curMsgFp (a message held in the chat, or one inside the chat's merged
     * forward msgFp, layer merged forwards deep), decoded; null when it is not held or no merged forward.
     */
    public MergeForwardMessage getMergeForwardMessage(String chatId, String msgFp, String curMsgFp, int layer) {
        MergeForwardMessage outer = mergeContent(findMessage(chatId, msgFp));
        return curMsgFp == null || curMsgFp.equals(msgFp) ? outer : findNestedForward(outer, curMsgFp, layer - 1);
    }

    /** The forward with the given fp inside the given one, searched at most {@code depth} layers down. */
    private static MergeForwardMessage findNestedForward(MergeForwardMessage merge, String fp, int depth) {
        if (merge == null || merge.msgBeans == null || depth < 1) {
            return null;
        }
        for (MsgBean msg : merge.msgBeans) {
            MergeForwardMessage inner = mergeContent(msg);
            MergeForwardMessage found = fp.equals(msg.fp) ? inner : findNestedForward(inner, fp, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MergeForwardMessage mergeContent(MsgBean msg) {
        return msg == null || msg.messageType != MsgBean.TYPE_MERGE_FORWARD || msg.content == null ? null : GSON.fromJson(msg.content, MergeForwardMessage.class);
    }

    // ---- Group notices, group send and file picking ----

    public Context getContext() {
        return context;
    }

    /** The files received in the chat, from the messages held (type 5: file), newest first; on the main thread. */
    public void queryChatFiles(String chatId, Consumer<ArrayList<ReceivedFile>> callback) {
        ArrayList<ReceivedFile> files = new ArrayList<>();
        for (MsgBean msg : held(chatId)) {
            if (msg.messageType == MsgBean.TYPE_FILE && !msg.isMeSend && msg.content != null) {
                JsonObject content = GSON.fromJson(msg.content, JsonObject.class);
                ReceivedFile file = new ReceivedFile();
                file.name = content.has("name") ? content.get("name").getAsString() : FileNameFormatter.format(msg.filePath);
                file.path = msg.filePath != null ? msg.filePath : content.has("path") ? content.get("path").getAsString() : null;
                file.size = content.has("size") ? content.get("size").getAsLong() : 0;
                file.time = msg.localSendTime;
                files.add(0, file);
            }
        }
        ThreadUtils.runOnUiThread(() -> callback.accept(files));
    }

    /** Where a file kept on the server (not a chat message's) is downloaded to: the app's download folder, under its name. */
    public String getDownloadPath(String fileName, String filePath) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        String name = fileName == null || fileName.isEmpty() ? FileNameFormatter.format(filePath) : fileName;
        return new File(dir, name).getPath();
    }

    /** The notice as the group now holds it, with this user's read state. */
    public void getGroupNotice(String chatId, String noticeId, NoticeCallback callback) {
        request("/group/notice/get", GroupEntity.GroupNoticeDTO.class, callback::onSuccess, callback::onFail,
                "groupId", chatId, "noticeId", noticeId);
    }

    /**
     * Publishes a notice (admins and the owner): its text, its translations as JSON
     * {"channelId":..., "<language>": text} ("" for none), whether the members are told and whether
     * it is pinned; answers with its id.
     */
    public void publishGroupNotice(String chatId, String content, String translateJson, boolean notify, boolean top, TextResultCallback callback) {
        request("/group/notice/publish", String.class, callback::onSuccess, callback::onFail,
                "groupId", chatId, "content", content, "translateContent", translateJson, "notify", notify, "top", top);
    }

    /** Changes a notice as publishGroupNotice makes one. */
    public void updateGroupNotice(String chatId, String noticeId, String content, String translateJson, boolean notify, boolean top, ActionCallback callback) {
        request("/group/notice/update", Object.class, data -> callback.onSuccess(), callback::onFail, "groupId", chatId,
                "noticeId", noticeId, "content", content, "translateContent", translateJson, "notify", notify, "top", top);
    }

    public void deleteGroupNotice(String chatId, String noticeId, ActionCallback callback) {
        request("/group/notice/delete", Object.class, data -> callback.onSuccess(), callback::onFail,
                "groupId", chatId, "noticeId", noticeId);
    }

    // ---- The main screen: live events of the tabs, the call listener and the unread total.

    private final Set<String> pushTypesHeard = ConcurrentHashMap.newKeySet();
    private final List<OnlineStatusListener> onlineStatusListeners = new CopyOnWriteArrayList<>();
    private volatile FriendApplyListener friendApplyListener;
    private volatile FriendDeleteListener friendDeleteListener;
    private volatile ConfigSyncListener configSyncListener;
    private volatile TranslateConfigListener translateConfigListener;
    private volatile ReconnectListener reconnectListener;
    private volatile UnreadCountCallback unreadCountListener;
    /** Hears the calls of the call provider the start bound; null when none. */
    public volatile CallListener callListener;

    /** Hears pushes of this type from now on (once per type). */
    private void hear(String type, PushListener listener) {
        if (pushTypesHeard.add(type)) {
            addPushListener(type, listener);
        }
    }

    private static String text(JsonElement data, String name) {
        JsonElement e = data.getAsJsonObject().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public void setCallListener(CallListener listener) {
        callListener = listener;
    }

    /** Push "friendApply" {fromUid, time}. */
    public void setFriendApplyListener(FriendApplyListener listener) {
        friendApplyListener = listener;
        hear("friendApply", data -> {
            FriendApplyListener l = friendApplyListener;
            if (l != null) {
                l.onFriendApply(text(data, "fromUid"));
            }
        });
    }

    /** Push "friendDelete" {fUid}. */
    public void setFriendDeleteListener(FriendDeleteListener listener) {
        friendDeleteListener = listener;
        hear("friendDelete", data -> {
            FriendDeleteListener l = friendDeleteListener;
            if (l != null) {
                l.onFriendDeleted(GSON.fromJson(data, FriendDelMessage.class));
            }
        });
    }

    /** Push "online" {uid, online, ip: {ip, area} while online}. */
    public void addOnlineStatusListener(OnlineStatusListener listener) {
        onlineStatusListeners.add(listener);
        hear("online", data -> {
            for (OnlineStatusListener l : onlineStatusListeners) {
                l.onOnlineStatusChanged(data.getAsJsonObject().get("online").getAsBoolean(), text(data, "uid"), text(data, "ip"));
            }
        });
    }

    public void removeOnlineStatusListener(OnlineStatusListener listener) {
        onlineStatusListeners.remove(listener);
    }

    /** Push "configChanged". */
    public void setConfigSyncListener(ConfigSyncListener listener) {
        configSyncListener = listener;
        hear("configChanged", data -> {
            ConfigSyncListener l = configSyncListener;
            if (l != null) {
                l.onConfigChanged();
            }
        });
    }

    /** Push "translateConfig": one chat's settings as uploaded. */
    public void setTranslateConfigListener(TranslateConfigListener listener) {
        translateConfigListener = listener;
        hear("translateConfig", data -> {
            TranslateConfigListener l = translateConfigListener;
            if (l != null) {
                l.onTranslateConfigUpdated(GSON.fromJson(data, UserTranslateConfigUploadMessage.class));
            }
        });
    }

    /** Hears each sign-in of the link after the first, on the main thread. */
    public void setReconnectListener(ReconnectListener listener) {
        boolean first = reconnectListener == null;
        reconnectListener = listener;
        if (first) {
            ImConnectionManager.getInstance().addConnectStatusCallback(new ImClientConnectStatusCallback() {
                private boolean connectedBefore = ImConnectionManager.getInstance().isSignedIn();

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
                    ReconnectListener l = reconnectListener;
                    if (connectedBefore && l != null && instance == AppSession.this) {
                        ThreadUtils.runOnUiThread(l::onReconnected);
                    }
                    connectedBefore = true;
                }
            });
        }
    }

    /** Hears the unread total over all chats: now, and on each change. */
    public void setUnreadCountListener(UnreadCountCallback listener) {
        unreadCountListener = listener;
        ThreadUtils.runOnUiThread(this::unreadChanged);
    }

    private void unreadChanged() {
        UnreadCountCallback l = unreadCountListener;
        if (l != null) {
            int total = 0;
            for (ConversationEntity c : ConversationManager.getInstance().getConversations(config.userUid)) {
                total += c.unreadCount;
            }
            l.onUnreadCount(total);
        }
    }

    // ---- Chat settings: pin, do-not-disturb, clearing, history search, group membership ----

    private final List<Consumer<GroupEntity>> groupAnswers = new CopyOnWriteArrayList<>();

    /** The group of the chat open now (setCurrentPeer), from the server; nothing when that chat is no group held. */
    public void getGroupEntity(Consumer<GroupEntity> callback) {
        String groupId = currentPeer;
        if (groupId == null || ContactDaoManager.getInstance().getGroup(config.userUid, groupId) == null) {
            return;
        }
        groupAnswers.add(callback);
        loadGroup(groupId, group -> {
            if (groupAnswers.remove(callback)) {
                callback.accept(group);
            }
        }, (code, message) -> groupAnswers.remove(callback));
    }

    /** Drops the answers getGroupEntity still awaits, so they reach no closed screen. */
    public void release() {
        groupAnswers.clear();
    }

    /** Pins (top) or unpins the group's chat for this user. */
    public void updateGroupTop(String chatId, boolean top, OperationCallback callback) {
        chatSetting(chatId, "top", top, c -> callback.onSuccess(), callback::onFail);
    }

    /** Turns the group's notifications off (noPrompt) or on for this user. */
    public void updateNoPrompt(String chatId, boolean noPrompt, OperationCallback callback) {
        chatSetting(chatId, "noPrompt", noPrompt, c -> callback.onSuccess(), callback::onFail);
    }

    public void setChatTop(String chatId, boolean top, ConversationCallback callback) {
        chatSetting(chatId, "top", top, callback::onSuccess, callback::onFail);
    }

    public void setChatNoPrompt(String chatId, boolean noPrompt, ConversationCallback callback) {
        chatSetting(chatId, "noPrompt", noPrompt, callback::onSuccess, callback::onFail);
    }

    /** Writes the user's pin or do-not-disturb setting of a chat; the held entry and group take what the server answers. */
    private void chatSetting(String chatId, String name, boolean value, Answer<ConversationEntity> answer, Failure failure) {
        request("/conversation/setting", ConversationEntity.class, (ConversationEntity c) -> {
            ConversationEntity held = ConversationManager.getInstance().getConversation(chatId);
            if (held == null) {
                ConversationManager.getInstance().put(config.userUid, c);
                held = c;
            }
            held.pinnedTime = c.pinnedTime;
            held.dnd = c.dnd;
            GroupEntity group = ContactDaoManager.getInstance().getGroup(config.userUid, chatId);
            if (group != null) {
                group.msgTop = c.pinnedTime > 0;
                group.msgNoPromt = c.dnd;
            }
            answer.onData(held);
        }, failure, "chatId", chatId, "name", name, "value", value);
    }

    /** A conversation entry changed here: the recent-chat list's listeners hear it. */
    void conversationUpdated(ConversationEntity c) {
        for (ConversationListener listener : conversationListeners) {
            listener.onConversationChanged(false, c.unreadCount > 0, c.pinnedTime > 0, c);
        }
    }

    /** Clears the chat's messages for this user (chatType 1 a group, 0 one to one): the server lists them no more and memory drops them. */
    public void clearChatHistory(String chatId, int chatType, ChatOperations.ResultListener listener) {
        request("/message/clear", Object.class, data -> {
            List<MsgBean> list = messages.get(chatId);
            if (list != null) {
                synchronized (list) {
                    list.clear();
                }
            }
            listener.onResult(true);
        }, (code, message) -> listener.onResult(false), "chatId", chatId, "chatType", chatType);
    }

    /** Takes the chat off the recent-chat list; its listeners hear it. */
    public void removeConversation(String chatId) {
        ConversationEntity c = ConversationManager.getInstance().getConversation(chatId);
        ConversationManager.getInstance().remove(chatId);
        if (c != null) {
            for (ConversationListener listener : conversationListeners) {
                listener.onConversationRemoved(c);
            }
            unreadChanged();
        }
    }

    /** The chat's text messages holding keyword (all when it is blank) from the senders given (everyone's when none), newest first, a page of 50; none when the server fails. */
    public void searchTextMsgHistory(String chatId, String keyword, int page, Set<String> senderIds, MessagesCallback callback) {
        request("/message/search", new TypeToken<List<MsgBean>>() { }.getType(), (List<MsgBean> list) -> {
            for (MsgBean msg : list) {
                msg.isMeSend = config.userUid.equals(msg.fromRealUid);
            }
            callback.onMessages(list);
        }, (code, message) -> callback.onMessages(new ArrayList<>()),
                "chatId", chatId, "keyword", keyword, "page", page, "senders", senderIds == null ? new ArrayList<>() : new ArrayList<>(senderIds));
    }

    /** Removes the members from the group (owner and admins, each member below the caller's role). */
    public void removeGroupMembers(String groupId, ArrayList<String> userUids, ActionCallback callback) {
        request("/group/members/remove", Object.class, data -> callback.onSuccess(), callback::onFail,
                "groupId", groupId, "userUids", GSON.toJson(userUids));
    }

    /** Adds the users to the group, or, in a group that asks for verification, applies for them when the caller is a plain member. */
    public void inviteGroupMembers(String groupId, ArrayList<String> userUids, ActionCallback callback) {
        request("/group/members/invite", Object.class, data -> callback.onSuccess(), callback::onFail,
                "groupId", groupId, "userUids", GSON.toJson(userUids));
    }

    /** Makes a group of this user (its owner) and the users; answers with its id, the group held. */
    public void createGroup(ArrayList<String> userUids, TextResultCallback callback) {
        request("/group/create", GroupEntity.class, (GroupEntity group) -> {
            ContactDaoManager.getInstance().insertOrReplace(config.userUid, group);
            callback.onSuccess(group.groupId);
        }, callback::onFail, "userUids", GSON.toJson(userUids));
    }

    // ---- The group chat screen: mute state, notice read, the group's call, admin clears ----

    private static class EstoppelState {
        boolean allShut;
        boolean muted;
        long now;
        long until;
    }

    /** Whether the whole group is muted and whether (and until when, -1 for ever) the user is. */
    public void queryEstoppelState(String chatId, EstoppelCallback callback) {
        request("/group/estoppel", EstoppelState.class, (EstoppelState s) -> callback.onResult(s.allShut, s.muted, s.now, s.until),
                callback::onFail, "groupId", chatId);
    }

    public void markGroupNoticeRead(String groupId, String noticeId, ActionCallback callback) {
        request("/group/notice/read", Object.class, data -> callback.onSuccess(), callback::onFail, "groupId", groupId, "noticeId", noticeId);
    }

    /** The group's ongoing call, or null: as a BizCallEvent when biz, else as a GroupCallNotifyEvent. */
    public void queryGroupCall(String chatId, boolean biz, GroupCallCallback callback) {
        request("/group/call/state", GroupCallNotifyEvent.class, (GroupCallNotifyEvent call) ->
                callback.onCallEvent(biz, call == null || !biz ? call : new BizCallEvent(call)), callback::onFail, "groupId", chatId);
    }

    /** Deletes all the members' messages in the group (owner and admins); they leave the held chat too. */
    public void clearMembersMessages(String chatId, ArrayList<String> userUids, ActionCallback callback) {
        request("/group/member/clearMessages", Object.class, data -> {
            List<MsgBean> list = messages.get(chatId);
            if (list != null) {
                synchronized (list) {
                    list.removeIf(msg -> userUids.contains(msg.fromRealUid));
                }
            }
            callback.onSuccess();
        }, callback::onFail, "groupId", chatId, "userUids", GSON.toJson(userUids));
    }

    /** Refreshes the group's entry in the recent-chat list with its name and avatar from the server. */
    public void syncGroupConversation(String chatId, ConversationCallback callback) {
        loadGroup(chatId, group -> {
            ConversationEntity c = ConversationManager.getInstance().getConversation(chatId);
            if (c != null) {
                c.groupName = group.groupName;
                c.avatar = group.groupAvatar;
            }
            if (callback != null) {
                callback.onSuccess(c);
            }
        }, (code, message) -> {
            if (callback != null) {
                callback.onFail(code, message);
            }
        });
    }

    // ---- The chat screens: paging back, recall, leaving a chat ----

    public void removeNewMessageListener(String conversationId, MessageListener listener) {
        List<MessageListener> listeners = messageListeners.get(conversationId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /** The page of the chat's messages before anchor, oldest first, from the server (kept in memory). */
    public void queryHistoryMessages(String chatId, MsgBean anchor, MessageListCallback callback) {
        request("/message/history", HistoryPage.class, (HistoryPage page) -> {
            for (MsgBean msg : page.list) {
                msg.isMeSend = config.userUid.equals(msg.fromRealUid);
                keep(chatId, msg);
            }
            callback.onMessagesLoaded(new ArrayList<>(page.list), page.hasMore, false);
        }, (code, message) -> callback.onMessagesLoaded(new ArrayList<>(), false, false),
                "chatId", chatId, "before", anchor.sMsgId, "count", 20);
    }

    /** Recalls msg for everyone in the chat; the server's recall push changes it where it is shown. */
    public void recallMessage(String chatId, MsgBean msg, ActionCallback callback) {
        request("/message/recall", MsgBean.class, (MsgBean recalled) -> callback.onSuccess(), callback::onFail,
                "sMsgId", msg.sMsgId);
    }

    /** A message recalled: kept in its new form and handed to the chat's listeners. */
    private void recalled(MsgBean msg) {
        msg.isMeSend = config.userUid.equals(msg.fromRealUid);
        String chatId = msg.chatType == MsgBean.CHAT_GROUP || msg.isMeSend ? msg.targetId : msg.fromRealUid;
        keep(chatId, msg);
        for (MessageListener listener : listenersOf(chatId)) {
            listener.onNewMessage(msg, chatId);
        }
    }
}
