/*
 * Runs the chat screen for one conversation, while subclasses supply permissions and their own
 * screens through the abstract hooks. initView reads the chat from the intent extras and wires the
 * message list, input bar, link bar and multi-select buttons. onEvent then registers the screen
 * with AppSession and the IM connection and loads the newest page and the links; onDestroy undoes
 * those registrations. msgList is shared with ChatListAdapter and msgFpMap records which fps it
 * holds, so page loads skip fps already shown and live updates replace their row. Sends build a
 * MsgBean, hand it to AppSession and append it at once; files are uploaded first and sent with the
 * returned URL.
 */
package com.pelsavia.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClipboardUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.audio.VoicePlayer;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.oss.UploadListener;
import com.pelsavia.base.oss.UploadManager;
import com.pelsavia.base.oss.core.UploadResult;
import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.base.view.web.ChatLinkActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.ChatLinkRvAdapter;
import com.pelsavia.im.chat.adapter.ChatListAdapter;
import com.pelsavia.im.chat.bean.StickersBean;
import com.pelsavia.im.chat.databinding.ActivityChatBinding;
import com.pelsavia.im.chat.pop.MessageAtPickerPopup;
import com.pelsavia.im.chat.utils.group_up_top.ApiKt;
import com.pelsavia.im.chat.pop.MessageDeleteConfirmPopup;
import com.pelsavia.im.chat.view.ChatBottomBar;
import com.pelsavia.im.chat.viewholder.BaseMessageHolder;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.http.api.ChatLinkGetListApi;
import com.pelsavia.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.pelsavia.imsdk.netty.model.ImageMsgContent;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import okhttp3.Call;
import unnamed.ActivityRouter;
import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.ClockUtils;
import unnamed.DialogBuilder;
import unnamed.FileSizeChecker;
import unnamed.HttpCallback;

import unnamed.HttpManager;
import unnamed.ImConnectionManager;
import unnamed.MediaPickerHelper;
import unnamed.MessageListCallback;
import unnamed.MessageListener;
import unnamed.MessageViewType;
import unnamed.RequestHolder;
import unnamed.ToastUtils;
import unnamed.VoicePlayListener;
import unnamed.UserManager;

/**
 * A chat screen over the layout activity_chat: reads the chat's extras, shows its history (a pull
 * down pages back), hears its live messages, sends text and stickers, and offers each message's
 * actions (quote, copy, forward, select, recall, delete). Subclasses tell who may do what through
 * the hooks and open the screens of their own kind of chat.
 */
public abstract class ChatActivity<VB> extends BaseActivity<VB> implements MessageListener {
    /** How long after sending one may recall one's own message, when the boot config does not say. */
    public static final long DEFAULT_RECALL_SECONDS = 120;

    /** Set by a subclass before super.initView(). */
    public boolean isGroup;
    /** False keeps the link bar hidden; set by a subclass before super.initView(). */
    public boolean linkAreaVisible = true;
    /**
     * Taken from the "chatId" extra, or from "sessionId" when that is empty. onEvent registers the
     * listener under this id, and onNewMessage drops messages of any other conversation.
     */
    public String chatId;
    public String chatName;
    public String chatAvatar;
    /**
     * Empty when no login model is held, so later comparisons with chatId, such as in
     * updateApplyFriendBar, still work.
     */
    public String selfUid;
    public UserInfoApi.UserInfo selfUserInfo;
    public boolean comeInWithPosition;
    public String positionMsgFp;
    public long positionMsgTime;

    /**
     * Copied from the binding in initView and null until it runs; they are public so subclasses
     * can fill the header.
     */
    public TextView nicknameTv;
    public View ipTv;
    public View onlineIv;
    public View onlineStatusTv;
    public View scheduleDeleteBtn;

    /** The messages shown, oldest first; the adapter holds this same list. */
    public final List<MsgBean> msgList = new CopyOnWriteArrayList<>();
    /** The fps of the messages in msgList ("1" each). */
    public final Map<String, String> msgFpMap = new ConcurrentHashMap<>();
    /**
     * Built in initView over msgList, so every change to msgList has to be followed by a notify
     * call on this adapter, or the rows go stale.
     */
    public ChatListAdapter chatListAdapter;
    /**
     * Built over linkItems; loadLinks and setNoticeLinkVisible change that list and then notify
     * this adapter.
     */
    public ChatLinkRvAdapter chatLinkAdapter;
    /** The voice message playing; null when none. */
    public MsgBean playingVoice;
    /** The message the next text quotes; null when none. */
    public MsgBean quoteMsg;
    /**
     * Only one tips popup is held at a time, because showTips dismisses the previous one before
     * making a new one.
     */
    public CustomPopup tipsPopup;

    /** The forward picker: on OK the messages were forwarded, so multi-select ends. */
    public ActivityResultLauncher<Intent> contactsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Any other result code, such as a cancelled picker, leaves the selection and
                // multi-select as they were.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    exitMultiSelect();
                }
            });

    /** The file selector: each file chosen is uploaded and sent with its name and size. */
    public ActivityResultLauncher<Intent> fileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    // Each path chosen gets its own upload and its own message, so picking three
                    // files sends three messages.
                    for (String path : result.getData().getStringArrayListExtra("pathList")) {
                        JsonObject content = new JsonObject();
                        // Name and size are read from the local file before upload; length() is in
                        // bytes and is 0 for a missing file.
                        content.addProperty("name", new File(path).getName());
                        content.addProperty("size", new File(path).length());
                        uploadAndSend(path, MessageViewType.TYPE_FILE, content);
                    }
                }
            });

    /**
     * Holds the history item (type 1) first, then the notice item (type 2) when shown, then the
     * server's links. loadLinks rebuilds it and setNoticeLinkVisible edits it.
     */
    private final List<ChatLinkRvAdapter.ChatLinkItem> linkItems = new ArrayList<>();
    /**
     * Only onConnected acts. After a reconnect the newest page replaces the list, so messages that
     * came in while the link was down appear.
     */
    private final ImClientConnectStatusCallback connectCallback = new ImClientConnectStatusCallback() {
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
            // The callback may arrive off the main thread, and loadMessages touches views, so both
            // steps are posted to the UI thread.
            runOnUiThread(() -> {
                loadMessages(true, null);
                onConnectedSync();
            });
        }
    };

    /**
     * mBinding is typed VB, so every subclass must inflate ActivityChatBinding, or this cast
     * throws ClassCastException.
     */
    private ActivityChatBinding chat() {
        return (ActivityChatBinding) mBinding;
    }

    @Override
    public boolean isShowActionBar() {
        return false;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
        // isEmpty covers both a missing extra (null) and an empty string, so either falls back to
        // "sessionId".
        if (TextUtils.isEmpty(chatId)) {
            // The launch/push bundle names the chat sessionId.
            chatId = intent.getStringExtra("sessionId");
        }
        chatName = intent.getStringExtra("chatName");
        chatAvatar = intent.getStringExtra("chatAvatar");
        comeInWithPosition = intent.getBooleanExtra("isComeInWithPosition", false);
        positionMsgFp = intent.getStringExtra("positionMsgFp");
        positionMsgTime = intent.getLongExtra("positionMsgTime", 0);
        selfUid = UserManager.getInstance().getLoginModel() == null ? "" : UserManager.getInstance().getLoginModel().getUserUID();
        selfUserInfo = UserManager.getInstance().getUserInfo();

        ActivityChatBinding b = chat();
        nicknameTv = b.nicknameTv;
        ipTv = b.ipTv;
        onlineIv = b.onlineIv;
        onlineStatusTv = b.onlineStatusTv;
        scheduleDeleteBtn = b.scheduleDeleteBtn;
        nicknameTv.setText(chatName);

        // The adapter receives isGroup as a value at construction, so a subclass must set isGroup
        // before this runs; a later change does not reach the adapter.
        chatListAdapter = new ChatListAdapter(msgList, chatId, isGroup, this);
        chatListAdapter.setItemClickListener(this::onMessageAction);
        chatListAdapter.setItemLongClickListener(new BaseMessageHolder.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int type, View view, int position, BaseMessageHolder holder) {
                MsgBean msg = chatListAdapter.getItem(position);
                // During multi-select a long press opens no menu here.
                if (msg != null && !chatListAdapter.isMultiSelectMode()) {
                    showMessageMenu(msg, position);
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                MsgBean msg = chatListAdapter.getItem(position);
                if (msg != null) {
                    // The listener's onItemClick is routed to the onAvatarLongPress hook together
                    // with the view that was tapped.
                    onAvatarLongPress(view, msg);
                }
            }
        });
        // Whatever text the adapter reports, the whole chat is marked read.
        chatListAdapter.setReceiptListener(text -> AppSession.getInstance().markAsRead(chatId));
        b.chatRv.setLayoutManager(new LinearLayoutManager(this));
        b.chatRv.setAdapter(chatListAdapter);
        b.chatRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull down pages back from the oldest shown message. With nothing shown the
                // anchor is null, so loadMessages only queries the newest page and closes the
                // refresh.
                loadMessages(false, msgList.isEmpty() ? null : msgList.get(0));
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // There is no loading from the bottom; the footer is simply closed.
                b.chatRefresh.finishLoadMore();
            }
        });

        ChatBottomBar bar = b.chatBottomBar;
        bar.attachActivity(this);
        bar.setContentView(b.areaChatContent);
        bar.setChatListener(new ChatBottomBar.ChatBottomBarListener() {
            @Override
            public void onSendMessage(String text, ArrayList<HashMap<String, Object>> atInfo) {
                sendText(text, atInfo);
            }

            @Override
            public void onAudioSend(String path) {
                JsonObject content = new JsonObject();
                // The recording's duration goes into the content before upload, and the URL is
                // added when the upload finishes.
                content.addProperty("duration", unnamed.VideoUtil.getDuration(path));
                uploadAndSend(path, MessageViewType.TYPE_VOICE, content);
            }

            @Override
            public void onStickerSend(StickersBean sticker) {
                // The sticker bean is serialized and parsed back into a JsonObject so it can go
                // through sendContent like any other content.
                sendContent(MessageViewType.TYPE_STICKER, JsonParser.parseString(unnamed.JsonUtil.getGson().toJson(sticker)).getAsJsonObject());
            }

            @Override
            public void onQuoteDelete() {
                // Both quote-removal paths clear quoteMsg, so the next send quotes nothing.
                quoteMsg = null;
            }

            @Override
            public void onQuoteCleared() {
                quoteMsg = null;
            }

            @Override
            public void onMentionTrigger() {
                onInputMenuAction();
            }
        });
        bar.setOnChatBottomMenuClickListener(menuId -> {
            // 1001 and 1002 are the call entries: 1001 passes videoCall true and 1002 passes
            // false. Any id not listed here does nothing.
            if (menuId == 1001 || menuId == 1002) {
                onCallMenuClick(menuId == 1001);
            } else if (menuId == 1000) {
                pickPicture();
            } else if (menuId == 1003) {
                // The selector's result returns through fileLauncher, which uploads and sends each
                // chosen file.
                fileLauncher.launch(new Intent(this, FileSelectorActivity.class).putExtra("chatId", chatId));
            } else if (menuId == 1006) {
                TranslateSettingActivity.start(this, chatId);
            }
        });

        chatLinkAdapter = new ChatLinkRvAdapter(linkItems);
        // The position is passed along, but openLink decides what to do by the item's type.
        chatLinkAdapter.setOnItemClickListener((adapter, view, position) -> openLink(position, chatLinkAdapter.getItem(position)));
        b.chatLinkRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        b.chatLinkRv.setAdapter(chatLinkAdapter);

        // Back goes through the dispatcher, the same path the system back key takes.
        click(b.ivChatBack, v -> getOnBackPressedDispatcher().onBackPressed());
        click(b.ivChatMore, v -> onHeaderRightAction());
        click(b.tvMultiForward, v -> forwardMsgs(chatListAdapter.getSelectedMessages(), false));
        click(b.tvMultiMergeForward, v -> forwardMsgs(chatListAdapter.getSelectedMessages(), true));
        click(b.tvMultiDelete, v -> {
            if (chatListAdapter.getSelectedMessages().isEmpty()) {
                ToastUtils.show(R.string.multi_mode_no_data_select);
            } else {
                // The selection is copied, so the delete works on a snapshot even when
                // exitMultiSelect clears the selection after the delete.
                showDeleteConfirm(true, null, new ArrayList<>(chatListAdapter.getSelectedMessages()));
            }
        });
        click(b.tvMultiCancel, v -> exitMultiSelect());
        click(b.tvApplyFriend, v -> {
            // Does nothing unless the adapter has an applyFriendListener set.
            if (chatListAdapter.applyFriendListener != null) {
                chatListAdapter.applyFriendListener.onCallback();
            }
        });
    }

    /** A one-to-one chat with someone not a friend offers to add them, when the screen listens for that. */
    public void updateApplyFriendBar() {
        // A stranger means a one-to-one chat, not with oneself, with a listener set and no friend
        // row for (selfUid, chatId). For example, a group chat or a chat with a friend hides the
        // bar.
        boolean stranger = !isGroup && !chatId.equals(selfUid) && chatListAdapter.applyFriendListener != null
                && ContactDaoManager.getInstance().getFriend(selfUid, chatId) == null;
        chat().tvApplyFriend.setVisibility(stranger ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEvent() {
        // Registered under chatId, so initView must have set chatId first. onDestroy removes the
        // same listener, the current peer and the connect callback.
        AppSession.getInstance().addNewMessageListener(chatId, this);
        // Marks this chat as the one on screen; onDestroy sets it back to null.
        AppSession.getInstance().setCurrentPeer(chatId);
        ImConnectionManager.getInstance().addConnectStatusCallback(connectCallback);
        loadMessages(true, null);
        loadLinks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSession.getInstance().removeNewMessageListener(chatId, this);
        AppSession.getInstance().setCurrentPeer(null);
        ImConnectionManager.getInstance().removeConnectStatusCallback(connectCallback);
        // chatListAdapter is null when initView never ran, so the release is guarded.
        if (chatListAdapter != null) {
            chatListAdapter.release();
        }
    }

    /** Back leaves multi-select first. */
    @Override
    public boolean onHandleOnBackPressed() {
        // true tells the caller the back press was used up; false lets the normal back handling
        // run.
        if (chatListAdapter != null && chatListAdapter.isMultiSelectMode()) {
            exitMultiSelect();
            return true;
        }
        return false;
    }

    // ---- Hooks ----

    /** A message of this chat came in (or changed); true keeps it off the list. */
    public abstract boolean onMessageReceived(MsgBean msg, String displayText);

    /**
     * Reached from the adapter's item-click callback in initView, with the view that was tapped.
     */
    public abstract void onAvatarLongPress(View view, MsgBean msg);

    /** A notice message was tapped. */
    public abstract void onOpenMsgDetail(MsgBean msg);

    /** A message's avatar was tapped. */
    public abstract void onAvatarClick(MsgBean msg);

    /**
     * Called when the header's more button (ivChatMore) is tapped.
     */
    public abstract void onHeaderRightAction();

    /** False refuses a send. */
    public abstract boolean checkCanSend();

    /**
     * showMessageMenu passes true to showGroupUpPop when this returns 1 or 2, and false for any
     * other value.
     */
    public abstract int getGroupMemberRole();

    /** "@" was typed. */
    public abstract void onInputMenuAction();

    /** The input bar's video (true) or voice (false) call entry was tapped. */
    public abstract void onCallMenuClick(boolean videoCall);

    /** A load of messages finished; true after a load from the newest. */
    public abstract void afterMessagesLoaded(boolean fromLatest);

    /** A contact card was tapped. */
    public void onOpenMsg(MsgBean msg) {
        onOpenMsgContact(msg);
    }

    /**
     * Does nothing here; onOpenMsg forwards card taps to it.
     */
    public void onOpenMsgContact(MsgBean msg) {
    }

    /** Whether Recall is offered for msg; recallable says the message can be recalled at all. */
    public boolean canRecallNow(MsgBean msg, boolean recallable) {
        // All three must hold: the message can be recalled at all, this user sent it, and
        // canRecall's time window has not passed.
        return recallable && msg.isMeSend() && canRecall(msg, UserManager.getInstance().getBootInfo());
    }

    public void onPayPasswordChecked(boolean hasSet) {
    }

    /**
     * Returning false keeps the link bar hidden whatever items it holds.
     */
    public boolean isLinkEnabled() {
        return true;
    }

    /**
     * enterMultiSelect and exitMultiSelect call this with the new state, just before
     * onMultiSelectUiChanged.
     */
    public void onMultiSelectChanged(boolean multiSelect) {
    }

    public void onMultiSelectUiChanged() {
    }

    /** The IM link is connected again and the messages reloaded. */
    public void onConnectedSync() {
    }

    /** The link bar's items changed. */
    public void onLinksChanged() {
    }

    /** A link bar item was tapped: 1 the chat history, 3 a chat link. */
    public void openLink(int position, ChatLinkRvAdapter.ChatLinkItem linkItem) {
        // A type 2 item (the notice) does nothing here.
        if (linkItem.getType() == 1) {
            // The history screen is reached by class name through ActivityRouter rather than by a
            // class reference.
            Intent intent = ActivityRouter.createIntent("com.pelsavia.im.chat.activity.ChatHistoryActivity");
            intent.putExtra("chatId", chatId);
            intent.putExtra("avatar", chatAvatar);
            intent.putExtra("isGroupHistory", isGroup);
            startActivity(intent);
        } else if (linkItem.getType() == 3 && linkItem.getLink() != null) {
            ChatLinkActivity.start(this, 3, linkItem.getLink().url, null);
        }
    }

    /** (activity levels on, (activity score, daily score)) of this user in the chat. */
    public Pair<Boolean, Pair<Long, Long>> getGroupRoleScore() {
        // The default is levels off and both scores 0.
        return new Pair<>(false, new Pair<>(0L, 0L));
    }

    /** An HTTP request of this screen started. */
    public void onStart(Call call) {
    }

    public void openContactsSelect(ArrayList<String> msgFpList, boolean isMerge) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", msgFpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isMerge);
        // The picker's result returns through contactsLauncher, which ends multi-select on
        // RESULT_OK.
        contactsLauncher.launch(intent);
    }

    public void showDeleteConfirm(boolean isMulti, MsgBean msg, List<MsgBean> selected) {
        MessageDeleteConfirmPopup popup = new MessageDeleteConfirmPopup(this, true);
        // fromServer comes from the popup's choice. isMulti picks the list or the single message,
        // so the unused argument may be null.
        popup.setOnConfirmClickListener(fromServer -> {
            if (isMulti) {
                deleteMsgs(selected, fromServer);
            } else {
                deleteMsg(msg, fromServer);
            }
        });
        new DialogBuilder.Builder(this).setCustomPopup(popup).show();
    }

    // ---- Messages ----

    /**
     * refresh: the newest page in place of what is shown; else the page before anchor (the oldest
     * shown when null) is put before it.
     */
    public void loadMessages(boolean refresh, MsgBean anchor) {
        // One callback serves both refresh and paging. The page keeps the order of result and goes
        // in front of msgList, so result must come oldest first for the list to stay oldest first.
        MessageListCallback callback = (result, hasMore, latest) -> {
            chat().chatRefresh.finishRefresh();
            // hasMore decides whether pull down stays enabled; false means the oldest page has
            // been reached.
            chat().chatRefresh.setEnableRefresh(hasMore);
            if (refresh) {
                // A refresh clears both the list and the fp map, so the newest page replaces
                // everything shown.
                msgList.clear();
                msgFpMap.clear();
            }
            List<MsgBean> page = new ArrayList<>();
            for (MsgBean msg : result) {
                // Skips fps already shown, such as a live message that arrived before this page.
                // For a page A, B, C where C is shown, only A and B are added.
                if (!msgFpMap.containsKey(msg.getFp())) {
                    page.add(msg);
                    msgFpMap.put(msg.getFp(), "1");
                }
            }
            msgList.addAll(0, page);
            chatListAdapter.notifyDataSetChanged();
            // Only after a refresh: the friend bar is checked again, the list jumps to the newest
            // message and the chat is marked read.
            if (refresh) {
                updateApplyFriendBar();
                scrollToBottom();
                AppSession.getInstance().markAsRead(chatId);
            }
            afterMessagesLoaded(refresh);
        };
        // Paging with no anchor (nothing shown) also calls queryLatestMessages, but with a
        // callback that only closes the refresh, so nothing is added.
        if (refresh || anchor == null) {
            // The 0 is the time argument; locateMessage passes a message's send time there
            // instead.
            AppSession.getInstance().queryLatestMessages(chatId, true, 0, refresh ? callback
                    : (result, hasMore, latest) -> chat().chatRefresh.finishRefresh());
        } else {
            // Fetches the page before the anchor, and the shared callback puts it in front of the
            // list.
            AppSession.getInstance().queryHistoryMessages(chatId, anchor, callback);
        }
    }

    /** Shows and flashes the message fp (sent at time), loading everything since then when it is not shown. */
    public void locateMessage(String fp, long time, int mode) {
        // Fast path: the message is already shown, so it is highlighted and scrolled to without a
        // query.
        int at = indexOf(fp);
        if (at >= 0) {
            chatListAdapter.setHighlightPosition(at);
            chatListAdapter.notifyItemChanged(at);
            chat().chatRv.scrollToPosition(at);
            return;
        }
        // Fetches messages from time onward and merges any new fps into the list.
        AppSession.getInstance().queryLatestMessages(chatId, true, time, (result, hasMore, latest) -> {
            for (MsgBean msg : result) {
                if (!msgFpMap.containsKey(msg.getFp())) {
                    msgFpMap.put(msg.getFp(), "1");
                    msgList.add(msg);
                }
            }
            // Unlike loadMessages, the merged messages are appended and the whole list is then
            // sorted by local send time, which keeps it oldest first.
            msgList.sort((a, b) -> Long.compare(a.getLocalSendTime(), b.getLocalSendTime()));
            chatListAdapter.notifyDataSetChanged();
            // Looked up again after the sort because positions have moved; if the fp is still
            // missing, nothing is highlighted.
            int found = indexOf(fp);
            if (found >= 0) {
                chatListAdapter.setHighlightPosition(found);
                chatListAdapter.notifyItemChanged(found);
                chat().chatRv.scrollToPosition(found);
            }
        });
    }

    public int indexOf(String fp) {
        for (int i = 0; i < msgList.size(); i++) {
            // A linear scan that skips null fps and returns the first match, or -1 when there is
            // none.
            if (msgList.get(i).getFp() != null && msgList.get(i).getFp().equals(fp)) {
                return i;
            }
        }
        return -1;
    }

    public void scrollToBottom() {
        if (!msgList.isEmpty()) {
            chat().chatRv.scrollToPosition(msgList.size() - 1);
        }
    }

    /** Takes the messages of these senders off the list. */
    public void removeUsers(String[] uids) {
        List<String> gone = Arrays.asList(uids);
        // Iterates over a copy while removing from msgList. The same fps leave msgFpMap, so a
        // later load can add them again.
        for (MsgBean msg : new ArrayList<>(msgList)) {
            // Senders are matched by getFromRealUid.
            if (gone.contains(msg.getFromRealUid())) {
                msgList.remove(msg);
                msgFpMap.remove(msg.getFp());
            }
        }
        chatListAdapter.notifyDataSetChanged();
    }

    /** Reloads the group's members, so the rows show their current names and roles. */
    public void refreshGroupMemberState() {
        if (!isGroup) {
            return;
        }
        AppSession.getInstance().getGroupMembers(chatId, new unnamed.GroupMembersCallback() {
            @Override
            public void onSuccess(List<com.pelsavia.imsdk.netty.model.GroupMember> members) {
                // The list of members is not kept here; a success just redraws every row.
                chatListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    @Override
    public void onNewMessage(MsgBean msg, String conversationId) {
        // The listener is keyed by chatId, but the conversation id is checked anyway, so messages
        // of other chats are dropped.
        if (!chatId.equals(conversationId)) {
            return;
        }
        // The raw content string is passed to the hook as the display text.
        String display = msg.getContent();
        // true means the subclass has handled the message, so the list is left unchanged.
        if (onMessageReceived(msg, display)) {
            return;
        }
        // An fp already shown is an update, such as a status change, so the row is replaced in
        // place rather than added again.
        int at = indexOf(msg.getFp());
        if (at >= 0) {
            msgList.set(at, msg);
            chatListAdapter.notifyItemChanged(at);
            return;
        }
        msgFpMap.put(msg.getFp(), "1");
        msgList.add(msg);
        chatListAdapter.notifyItemInserted(msgList.size() - 1);
        scrollToBottom();
        // Only other people's messages mark the chat read; an echo of one's own send does not.
        if (!msg.isMeSend()) {
            AppSession.getInstance().markAsRead(chatId);
        }
    }

    @Override
    public void onMessageResult(MsgBean msg, int state) {
        // The updated bean replaces the row when its fp is shown. A failed state shows a toast
        // even when the row is not shown.
        int at = indexOf(msg.getFp());
        if (at >= 0) {
            msgList.set(at, msg);
            chatListAdapter.notifyItemChanged(at);
        }
        if (state == MsgBean.STATUS_FAILED) {
            ToastUtils.show(R.string.chat_send_fail);
        }
    }

    /** Sends text (with its mentions, and the quoted message if any) unless checkCanSend refuses. */
    public void sendText(String text, List<HashMap<String, Object>> atInfo) {
        // text must not be null, because it is trimmed here; text that is only whitespace is not
        // sent.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        JsonObject content = new JsonObject();
        content.addProperty("content", text);
        // atInfo is added only when there is at least one mention.
        if (atInfo != null && !atInfo.isEmpty()) {
            content.add("atInfo", unnamed.JsonUtil.getGson().toJsonTree(atInfo));
        }
        // The input and the quote are cleared only when the send went through, so a refused send
        // keeps what was typed.
        if (sendContent(MessageViewType.TYPE_TEXT, content)) {
            chat().chatBottomBar.getInput().setText("");
            chat().chatBottomBar.clearQuote();
        }
    }

    /** Sends a message of this type; false when checkCanSend refuses. */
    public boolean sendContent(int messageType, JsonObject content) {
        return sendContent(messageType, content, null);
    }

    /** Sends a message of this type holding the uploaded file at filePath (null: none). */
    public boolean sendContent(int messageType, JsonObject content, String filePath) {
        // A refused send builds nothing and leaves quoteMsg set for the next try.
        if (!checkCanSend()) {
            return false;
        }
        MsgBean msg = new MsgBean();
        // A new random UUID becomes the fp, the key that indexOf, msgFpMap and the later result
        // callbacks use to find this message.
        msg.fp = java.util.UUID.randomUUID().toString();
        msg.targetId = chatId;
        msg.chatType = isGroup ? MsgBean.CHAT_GROUP : MsgBean.CHAT_SINGLE;
        msg.messageType = messageType;
        // The content is stored as a JSON string; textOf parses it back for copy and quote.
        msg.content = content.toString();
        // uploadAndSend passes the uploaded file's URL here; other sends pass null.
        msg.filePath = filePath;
        msg.localSendTime = ClockUtils.now();
        msg.isMeSend = true;
        // The quote is used up by this send, so it applies to one message only.
        if (quoteMsg != null) {
            msg.quoteID = quoteMsg.getFp();
            quoteMsg = null;
        }
        // The message is shown at once, before any result, and onMessageResult later replaces its
        // row with the sent or failed state.
        AppSession.getInstance().sendMessage(msg);
        showSent(msg);
        return true;
    }

    private void showSent(MsgBean msg) {
        msgFpMap.put(msg.fp, "1");
        msgList.add(msg);
        chatListAdapter.notifyItemInserted(msgList.size() - 1);
        scrollToBottom();
    }

    /** Picks an image from the gallery and sends it, uploaded, unless it is over the role's size limit. */
    public void pickPicture() {
        MediaPickerHelper.selectMedia(this, Long.MAX_VALUE >> 20, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // Only the first picked item is used.
                File file = MediaPickerHelper.getMediaFile(ChatActivity.this, result.get(0));
                // The size limit is checked first, for every media type.
                if (FileSizeChecker.isOverLimit(file.length())) {
                    ToastUtils.show(com.pelsavia.base.R.string.media_pick_too_large);
                } else if (result.get(0).getMimeType().startsWith("image") && checkCanSend()) {
                    MsgBean msg = MsgBean.obtainImageMsg(chatId, isGroup ? MsgBean.CHAT_GROUP : MsgBean.CHAT_SINGLE, ImageMsgContent.obtain(file.getPath(), null));
                    AppSession.getInstance().sendImageMessage(msg);
                    showSent(msg);
                } else if (result.get(0).getMimeType().startsWith("video") && checkCanSend()) {
                    JsonObject content = new JsonObject();
                    content.addProperty("duration", unnamed.VideoUtil.getDuration(file.getPath()));
                    uploadAndSend(file.getPath(), MessageViewType.TYPE_VIDEO, content);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /** Uploads the file at path, then sends a message of this type with content and the file's URL. */
    public void uploadAndSend(String path, int messageType, JsonObject content) {
        // A random key tags this upload, because the listener is registered on the shared
        // UploadManager and hears the events of every upload.
        String key = java.util.UUID.randomUUID().toString();
        UploadManager uploads = UploadManager.getInstance();
        uploads.registerListener(new UploadListener() {
            @Override
            public void onSuccess(String done, UploadResult result) {
                // Events for other keys are ignored. The listener unregisters itself on its own
                // success or failure, so listeners do not build up.
                if (key.equals(done)) {
                    uploads.unregisterListener(this);
                    // sendContent asks checkCanSend again after the upload, so a send refused by
                    // then is dropped.
                    sendContent(messageType, content, result.getUrl());
                }
            }

            @Override
            public void onFail(String done, Exception e) {
                if (key.equals(done)) {
                    uploads.unregisterListener(this);
                    ToastUtils.show(R.string.chat_send_fail);
                }
            }
        });
        uploads.upload(path, 7, key);
    }

    /** Own messages may be recalled within the boot config's recall time (seconds), by default two minutes. */
    public boolean canRecall(MsgBean msg, BootInfo boot) {
        // The config's recall time is used only when it is present and above 0; otherwise it is
        // 120 seconds. For example, 300 in the config allows five minutes, while 0 or a missing
        // config gives DEFAULT_RECALL_SECONDS.
        long seconds = boot == null || boot.getConfigInfo() == null || boot.getConfigInfo().getMessageRecallTime() <= 0
                ? DEFAULT_RECALL_SECONDS : boot.getConfigInfo().getMessageRecallTime();
        // Compared in milliseconds against the local send time: with 120 s, a message sent 100 s
        // ago passes (100000 <= 120000) and one sent 121 s ago does not.
        return ClockUtils.now() - msg.getLocalSendTime() <= seconds * 1000;
    }

    /** Whether msg can be recalled at all: sent, and neither recalled nor a notice. */
    public boolean isRecallable(MsgBean msg) {
        // A server id (getsMsgId) must be present, the status must be at least STATUS_SENT, and
        // notice types are excluded.
        return msg.getsMsgId() != null && msg.getSendStatus() >= MsgBean.STATUS_SENT && !MessageViewType.isNotice(msg.getMessageType());
    }

    public void recallMsg(MsgBean msg) {
        // Success changes nothing here; only a failure is reported, with a toast.
        AppSession.getInstance().recallMessage(chatId, msg, new unnamed.ActionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.show(R.string.chat_recall_fail);
            }
        });
    }

    public void deleteMsg(MsgBean msg, boolean fromServer) {
        // Wraps the message in a list, so single and multi delete share deleteMsgs.
        List<MsgBean> one = new ArrayList<>();
        one.add(msg);
        deleteMsgs(one, fromServer);
    }

    /** Deletes the messages for this user (on the server too when fromServer) and takes them off the list. */
    public void deleteMsgs(List<MsgBean> msgs, boolean fromServer) {
        // A copy is passed, so later changes to the caller's list do not reach the delete.
        AppSession.getInstance().deleteMessages(new ArrayList<>(msgs), fromServer, (deletedFps, success) -> {
            // On failure nothing is removed and multi-select stays on.
            if (!success) {
                ToastUtils.show(R.string.common_operate_fail);
                return;
            }
            // Only the fps the callback reports as deleted are removed; an fp that is not shown is
            // just dropped from the map.
            for (String fp : deletedFps) {
                int at = indexOf(fp);
                if (at >= 0) {
                    msgList.remove(at);
                }
                msgFpMap.remove(fp);
            }
            // exitMultiSelect returns at once outside multi-select, so a single delete can call it
            // too.
            exitMultiSelect();
            chatListAdapter.notifyDataSetChanged();
        });
    }

    /** Opens the forward picker for these messages, one by one or merged. */
    public void forwardMsgs(List<MsgBean> msgs, boolean isMerge) {
        // An empty selection only shows a toast and opens no picker.
        if (msgs.isEmpty()) {
            ToastUtils.show(R.string.multi_mode_no_data_select);
            return;
        }
        ArrayList<String> fps = new ArrayList<>();
        for (MsgBean msg : msgs) {
            fps.add(msg.getFp());
        }
        openContactsSelect(fps, isMerge);
    }

    /** Deletes, after delayMs, the shown messages sent more than seconds ago (for this user only). */
    public void doScheduleDelete(long seconds, long delayMs) {
        // Posted on the list view, so it runs on the main thread after delayMs. The cut-off is
        // computed when it runs, not when it is scheduled; for example, seconds 3600 deletes what
        // was sent over an hour before that moment.
        chat().chatRv.postDelayed(() -> {
            long before = ClockUtils.now() - seconds * 1000;
            List<MsgBean> old = new ArrayList<>();
            for (MsgBean msg : msgList) {
                if (msg.getLocalSendTime() < before) {
                    old.add(msg);
                }
            }
            if (!old.isEmpty()) {
                // Deletes locally only, since fromServer is false.
                deleteMsgs(old, false);
            }
        }, delayMs);
    }

    // ---- Selection ----

    public void enterMultiSelect(int position) {
        // position is the row that starts the selection, and the input bar is swapped for the
        // multi-select actions.
        chatListAdapter.enterMultiSelect(position);
        chat().areaMultiSelect.setVisibility(View.VISIBLE);
        chat().chatBottomBar.setVisibility(View.GONE);
        onMultiSelectChanged(true);
        onMultiSelectUiChanged();
    }

    public void exitMultiSelect() {
        // Guards against repeat calls (after a delete, a forward or back), so the hooks do not
        // fire twice.
        if (!chatListAdapter.isMultiSelectMode()) {
            return;
        }
        chatListAdapter.exitMultiSelect();
        chatListAdapter.clearSelection();
        chat().areaMultiSelect.setVisibility(View.GONE);
        chat().chatBottomBar.setVisibility(View.VISIBLE);
        onMultiSelectChanged(false);
        onMultiSelectUiChanged();
    }

    /** The long-press menu of a message. */
    public void showMessageMenu(MsgBean msg, int position) {
        // items and actions are filled in step, so a tapped index picks the matching action.
        List<String> items = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        // Copy is offered only for text messages, and only when the adapter allows copying.
        if (msg.getMessageType() == MessageViewType.TYPE_TEXT && chatListAdapter.allowCopy) {
            items.add(getString(R.string.chat_copy));
            actions.add(() -> ClipboardUtils.copyText(textOf(msg)));
        }
        // Notices get no quote, forward, multi-select or pin entry.
        if (!MessageViewType.isNotice(msg.getMessageType())) {
            items.add(getString(R.string.chat_quote));
            actions.add(() -> {
                quoteMsg = msg;
                chat().chatBottomBar.showQuote(msg.getFromNickName(), textOf(msg));
            });
            items.add(getString(R.string.chat_file_detail_pop_forward));
            actions.add(() -> forwardMsgs(java.util.Collections.singletonList(msg), false));
            items.add(getString(R.string.chat_multi_select));
            actions.add(() -> enterMultiSelect(position));
            // Pinning needs a group chat, the feature switch on and a server id for the message.
            if (isGroup && AppConfig.groupUpTopEnabled && msg.getsMsgId() != null) {
                items.add(getString(R.string.chat_up_top_title));
                actions.add(() -> ApiKt.checkMsgUpTopState(this, msg.getsMsgId(), chatId, selfUid, type -> {
                    // The pin popup opens with the state type that checkMsgUpTopState reports for
                    // this message.
                    ApiKt.showGroupUpPop(this, type, getGroupMemberRole() == 1 || getGroupMemberRole() == 2, chatId, selfUid, msg.getsMsgId(), () -> Unit.INSTANCE);
                    return Unit.INSTANCE;
                }));
            }
        }
        if (canRecallNow(msg, isRecallable(msg))) {
            items.add(getString(R.string.chat_recall));
            actions.add(() -> recallMsg(msg));
        }
        // Delete is offered for every message.
        items.add(getString(R.string.chat_delete));
        actions.add(() -> showDeleteConfirm(false, msg, null));
        // The tapped index at selects actions.get(at).
        new DialogBuilder.Builder(this)
                .asBottomList(null, items.toArray(new String[0]), null, -1, (at, text) -> actions.get(at).run(), R.layout.pop_bottom_list, R.layout.pop_bottom_list_item)
                .show();
    }

    private static String textOf(MsgBean msg) {
        try {
            // Content is expected to be JSON with a "content" text field. An object without that
            // field gives an empty string; content that does not parse, or is not an object, falls
            // back to the raw string (or empty when it is null).
            JsonObject content = JsonParser.parseString(msg.getContent()).getAsJsonObject();
            return content.has("content") ? content.get("content").getAsString() : "";
        } catch (RuntimeException e) {
            return msg.getContent() == null ? "" : msg.getContent();
        }
    }

    /** A row's click: 0 its content, 1 resend, 4 its avatar. */
    public void onMessageAction(int position, int source, int action, boolean flag, String text) {
        MsgBean msg = chatListAdapter.getItem(position);
        if (msg == null) {
            return;
        }
        // Any other action code is ignored.
        switch (action) {
            case 0:
                openMessage(msg);
                break;
            case 1:
                // A resend uses the same bean, so its fp and its row stay the same.
                AppSession.getInstance().sendMessage(msg);
                chatListAdapter.notifyItemChanged(position);
                break;
            case 4:
                onAvatarClick(msg);
                break;
            default:
                break;
        }
    }

    /** Opens the screen that shows msg: a card's contact, a notice, a picture or video, a file, a merged forward. */
    public void openMessage(MsgBean msg) {
        // A notice id takes precedence over the message type.
        if (!TextUtils.isEmpty(msg.getNoticeID())) {
            onOpenMsgDetail(msg);
            return;
        }
        switch (msg.getMessageType()) {
            case MessageViewType.TYPE_CARD:
                onOpenMsg(msg);
                break;
            case MessageViewType.TYPE_IMAGE:
            case MessageViewType.TYPE_VIDEO:
                // Opens a single item at index 0. The thumbnail and file paths are turned into
                // download URLs, and the flag marks a video.
                unnamed.MediaPreviewHelper.open(this, java.util.Collections.singletonList(new unnamed.MediaPreviewItem(
                        unnamed.ImageEffects.getDownloadUrl(msg.getThumbPath()), unnamed.ImageEffects.getDownloadUrl(msg.getFilePath()),
                        msg.getMessageType() == MessageViewType.TYPE_VIDEO)), 0);
                break;
            case MessageViewType.TYPE_FILE: {
                Intent intent = new Intent(this, FileDetailActivity.class);
                intent.putExtra("chatId", chatId);
                intent.putExtra("msgFp", msg.getFp());
                intent.putExtra("isGroup", isGroup);
                startActivity(intent);
                break;
            }
            case MessageViewType.TYPE_MERGE_FORWARD:
                ForwardDetailActivity.startFirstLayer(this, chatId, msg.getFp(), isGroup);
                break;
            case MessageViewType.TYPE_VOICE:
                toggleVoicePlay(msg);
                break;
            default:
                break;
        }
    }

    /** Stops msg when it is the voice playing, else plays it in place of the one playing. */
    public void toggleVoicePlay(MsgBean msg) {
        // Any voice that is playing is stopped first. Tapping the one playing only stops it, while
        // tapping another message switches to that one.
        MsgBean playing = playingVoice;
        if (playing != null) {
            VoicePlayer.getInstance().stop();
            voiceStopped(playing);
            if (playing.getFp().equals(msg.getFp())) {
                return;
            }
        }
        playingVoice = msg;
        msg.setPlay(true);
        // The listener writes progress into the bean and redraws its row; onComplete clears the
        // playing state.
        VoicePlayer.getInstance().play(new VoicePlayListener() {
            @Override
            public void onStart(String fp) {
                msg.setProgress(0);
                showVoice(msg);
            }

            @Override
            public void onProgress(String fp, int progress) {
                msg.setProgress(progress);
                showVoice(msg);
            }

            @Override
            public void onComplete(String fp) {
                voiceStopped(msg);
            }
        }, msg.getFp(), unnamed.ImageEffects.getVoicePath(msg).second, this, true);
    }

    private void voiceStopped(MsgBean msg) {
        msg.setPlay(false);
        // Clears the play flag and playingVoice, then redraws the row so it shows as stopped.
        playingVoice = null;
        showVoice(msg);
    }

    private void showVoice(MsgBean msg) {
        // Does nothing when the message is no longer in the list.
        int position = indexOf(msg.getFp());
        if (position >= 0) {
            chatListAdapter.notifyItemChanged(position);
        }
    }

    // ---- Mentions, tips and leaving ----

    public void insertAtUser(MessageAtPickerPopup.AtMember member) {
        // The mention is inserted with the member's uid and shown name.
        chat().chatBottomBar.insertAtMention(member.uid, member.getShowName(), false);
    }

    public void showTips(String text) {
        // Dismisses any earlier tips popup first, so tipsPopup always points at the one shown.
        dismissTipsPopup();
        tipsPopup = new CustomPopup(this, "", text);
        new DialogBuilder.Builder(this).setCustomPopup(tipsPopup).show();
    }

    public void dismissTipsPopup() {
        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }
    }

    public void leaveChat() {
        finish();
    }

    // ---- Link bar ----

    /** Loads the chat's links into the link bar, after the chat-history item. */
    public void loadLinks() {
        // The reply rebuilds linkItems and then refreshes the link bar's adapter and visibility.
        HttpManager.postAsync(this, new ChatLinkGetListApi().setChatId(chatId),
                new HttpCallback<HttpData<List<ChatLinkGetListApi.ChatLinkDTO>>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<List<ChatLinkGetListApi.ChatLinkDTO>> result) {
                        // Whether the notice item was showing is read before clearing, so a
                        // rebuild keeps it: [history, notice, old links] becomes [history, notice,
                        // new links].
                        boolean notice = linkItems.contains(new ChatLinkRvAdapter.ChatLinkItem(2));
                        linkItems.clear();
                        // The history item always comes first.
                        linkItems.add(new ChatLinkRvAdapter.ChatLinkItem(1));
                        if (notice) {
                            linkItems.add(new ChatLinkRvAdapter.ChatLinkItem(2));
                        }
                        // A null data list leaves only the fixed items.
                        if (result.getData() != null) {
                            for (ChatLinkGetListApi.ChatLinkDTO link : result.getData()) {
                                linkItems.add(new ChatLinkRvAdapter.ChatLinkItem(link));
                            }
                        }
                        chatLinkAdapter.notifyDataSetChanged();
                        updateLinkVisibility();
                        onLinksChanged();
                    }
                });
    }

    /** The link bar shows when this chat has one (linkAreaVisible), links are enabled, and it has items. */
    public void updateLinkVisibility() {
        // After loadLinks the history item is always present, so visibility then rests on
        // linkAreaVisible and isLinkEnabled.
        boolean show = linkAreaVisible && isLinkEnabled() && !linkItems.isEmpty();
        chat().chatLinkRv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the group-notice item of the link bar. */
    public void setNoticeLinkVisible(boolean visible) {
        ChatLinkRvAdapter.ChatLinkItem notice = new ChatLinkRvAdapter.ChatLinkItem(2);
        // Any notice item is removed first, so it never appears twice.
        linkItems.remove(notice);
        if (visible) {
            // The notice goes at index 1, after the history item, or at 0 when the list is empty.
            linkItems.add(linkItems.isEmpty() ? 0 : 1, notice);
        }
        chatLinkAdapter.notifyDataSetChanged();
        updateLinkVisibility();
    }
}
