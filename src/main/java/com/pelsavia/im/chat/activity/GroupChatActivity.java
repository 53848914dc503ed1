/*
 * Runs a group conversation on top of the shared ChatActivity screen. Group data comes from
 * AppSession.getGroupInfo and is stored in groupEntity. From it the activity sets the title, the
 * avatar, whether calls are allowed, the mute bar and the notice bar. Incoming system and call
 * messages reach onMessageReceived, which refreshes only the parts each message type touches. A
 * call panel is fed by one of two event sources, picked once in initView through
 * useNotifyCallEvent. Until the first group info callback, groupEntity is null, most setters skip
 * it and getGroupMemberRole reports 0, so member actions, links and counts stay restricted.
 */
package com.pelsavia.im.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.base.view.custom.CustomRightBluePopup;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.ChatLinkRvAdapter;
import com.pelsavia.im.chat.adapter.GroupChatCallPanelAdapter;
import com.pelsavia.im.chat.adapter.MsgLongActionPopRvAdapter;
import com.pelsavia.im.chat.api.GroupNoticeCheckApi;
import com.pelsavia.im.chat.databinding.ActivityChatBinding;
import com.pelsavia.im.chat.pop.MessageAtPickerPopup;
import com.pelsavia.im.chat.pop.MsgLongActionPop;
import com.pelsavia.im.chat.utils.group_up_top.ApiKt;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.pelsavia.imsdk.netty.model.GroupMember;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.pelsavia.imsdk.netty.model.call.BizCallEvent;
import com.pelsavia.imsdk.netty.model.call.CallMemberDTO;
import com.pelsavia.imsdk.netty.model.call.GroupCallNotifyEvent;
import com.pelsavia.imsdk.netty.model.call.ICallEvent;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.core.AttachPopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import unnamed.ActionCallback;
import unnamed.ActivityRouter;
import unnamed.AppSession;
import unnamed.CallManager;
import unnamed.ChatEventCenter;
import unnamed.ClockUtils;
import unnamed.ConversationManager;
import unnamed.DialogBuilder;
import unnamed.ErrorMapper;
import unnamed.EstoppelCallback;
import unnamed.GroupCallCallback;
import unnamed.GroupInfoCallback;
import unnamed.GroupMemberCache;
import unnamed.GroupMembersCallback;
import unnamed.HttpManager;
import unnamed.ImageEffects;
import unnamed.MessageListCallback;
import unnamed.MessageViewType;
import unnamed.ModuleServices;
import unnamed.NoticeTextFormatter;
import unnamed.RequestHolder;
import unnamed.ToastUtils;
import unnamed.TimeFormatter;
import unnamed.UserManager;
import unnamed.HttpCallback;

@SuppressLint("SetTextI18n")
public class GroupChatActivity extends ChatActivity<ActivityChatBinding> {
    /**
     * Assigned only in the refreshGroupState callbacks, so it is replaced whole on each refresh
     * rather than edited field by field from network data.
     */
    public GroupEntity groupEntity;
    public GroupChatCallPanelAdapter callPanelAdapter;
    public MessageAtPickerPopup atPickerPopup;
    /**
     * Set by onGroupUpTopLoaded. It only matters when the notice bar is hidden, because the notice
     * and the pinned-message view are never shown together.
     */
    public boolean hasGroupUpTop;
    /**
     * Recomputed by setNetCall. It decides whether the call panel and both call menu items are
     * shown, and onCallMenuClick refuses to start a call while it is false.
     */
    public boolean netCallEnabled = true;
    /**
     * Replaced with a new popup on each showMsgLongActionPop, so it always holds the most recent
     * long-press menu.
     */
    public AttachPopupView longActionPopup;
    /**
     * Picks the call data source. True follows GroupCallNotifyEvent (showGroupCallPanel,
     * updateCallMember); false follows BizCallEvent (showBizCallPanel, updateBizCallMember). Each
     * path returns early in the other mode.
     */
    public boolean useNotifyCallEvent = true;

    /**
     * The show methods only store the event that matches the current useNotifyCallEvent mode, and
     * resetCallPanel clears both. onCallMenuClick and joinCall read these fields as the active
     * call.
     */
    public GroupCallNotifyEvent groupCallNotifyEvent;
    public BizCallEvent bizCallEvent;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires. handleSettingResult reloads the message list when the settings
     * screen reports a cleared history.
     */
    public ActivityResultLauncher<Intent> settingLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleSettingResult);

    @Override
    public void initView() {
        // Set before super.initView() so that the base class setup already runs with the group
        // flag on.
        isGroup = true;
        super.initView();
        nicknameTv.setText("" + chatName);
        ipTv.setVisibility(View.GONE);
        initCallPanel();
        scheduleDeleteBtn.setVisibility(View.GONE);
        // Each pinned-message update reported by the event center triggers a refetch. The listener
        // is removed again in onDestroy.
        ChatEventCenter.getInstance().setOnGroupUpTopMsgUpdateListener(this::requestGroupUpTopList);
        requestGroupUpTopList();
        // Call events use the notify source only when video_source_config is exactly "0". If any
        // part of the config chain throws, the exception is swallowed and the default true stays.
        try{
            useNotifyCallEvent = UserManager.getInstance().getBootInfo().getConfigInfo().getVideo_source_config().equals("0");
        }catch (Exception e){
        }
    }
    //请求群置顶列表
    public final void requestGroupUpTopList() {
        // The list arrives in onGroupUpTopLoaded, which returns a Kotlin Unit so it can serve as
        // the Kotlin callback.
        ApiKt.requestGroupUpTopFloatList(this, chatId, selfUid, this::onGroupUpTopLoaded);
    }

    @Override
    public boolean isLinkEnabled() {
        // Only roles 1 and 2 get links. With no groupEntity the role is 0, so links stay off until
        // group info loads.
        return getGroupMemberRole() == 1 || getGroupMemberRole() == 2;
    }

    @Override
    public void onEvent() {
        super.onEvent();
        click(mBinding.btGroupNoticeClose, this::onGroupNoticeCloseClick);
        click(mBinding.areaGroupNotice, this::onGroupNoticeClick);
        // The first load also queries the mute state, the notice bar and the call state once the
        // group info arrives.
        this.refreshGroupState(true, true, true, false);
        // Both listeners are cleared in onDestroy, so the singleton event center stops calling
        // back into this activity after it is destroyed.
        ChatEventCenter.getInstance().setOnGroupMessageRefreshListener(this::loadLatestMessages);
        ChatEventCenter.getInstance().setOnMembersRemovedListener(this::removeUsers);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatEventCenter.getInstance().setOnGroupMessageRefreshListener(null);
        ChatEventCenter.getInstance().setOnMembersRemovedListener(null);
        ChatEventCenter.getInstance().setOnGroupUpTopMsgUpdateListener(null);
        // Stops the mute countdown Timer thread. Otherwise it would keep ticking and posting UI
        // updates after destroy.
        cancelCountdown();
    }

    @Override
    public void onMultiSelectChanged(boolean multiSelect) {
        if (this.groupEntity == null) {
            return;
        }
        GroupEntity.GroupNoticeDTO groupNotice = this.groupEntity.getGroupNotice();
        // The notice bar is touched only when the group has a notice with a non-empty id. Groups
        // without a notice keep their current layout.
        if (groupNotice == null || TextUtils.isEmpty(groupNotice.getNoticeId())) {
            return;
        }
        // Leaving multi-select restores the notice text. Entering it force-hides both the notice
        // and the pinned view and blanks the text.
        if (!multiSelect) {
            setGroupNoticeVisibility(true, false);
            this.mBinding.tvGroupNotice.setText(NoticeTextFormatter.format(groupNotice));
        } else {
            setGroupNoticeVisibility(false, true);
            this.mBinding.tvGroupNotice.setText("");
        }
    }

    @Override
    public void onConnectedSync() {
        // After a reconnect, group info, mute state, notice and call state are all reloaded. The
        // fourth flag is passed as !isGroupInformOn().
        this.refreshGroupState(true, true, true, !isGroupInformOn());
    }

    @Override
    public void onMultiSelectUiChanged() {
        // The show methods hide the panel while multi-select is on but still store the event.
        // Replaying the stored event here brings the panel back, and the biz event is checked
        // first.
        if (bizCallEvent != null) {
            showBizCallPanel(bizCallEvent);
        } else if (groupCallNotifyEvent != null) {
            showGroupCallPanel(groupCallNotifyEvent);
        }
    }

    @Override
    public void onAvatarLongPress(View view, MsgBean msgBean) {
        // Own messages are looked up under the logged-in uid and all others under fromRealUid,
        // both within this chat's member cache.
        String senderUid = msgBean.isMeSend() ? UserManager.getInstance().getLoginModel().getUserUID() : msgBean.getFromRealUid();
        GroupMember groupMember = GroupMemberCache.getInstance().getMember(this.chatId, senderUid);
        // The @ entry needs a cached member, a message not sent by the current user, and a sender
        // whose role is not 3. The forbid and clear entries share the same canOperateMember
        // result.
        boolean isShowAt = groupMember != null && !msgBean.isMeSend() && msgBean.getGroupMemberRole() != 3;
        boolean isShowForbid = canOperateMember(msgBean, groupMember);
        boolean isShowClearMessage = canOperateMember(msgBean, groupMember);
        showMsgLongActionPop(view, isShowAt, isShowForbid, isShowClearMessage, msgBean, groupMember);
    }

    @Override
    public void openLink(int position, ChatLinkRvAdapter.ChatLinkItem linkItem) {
        // Link type 2 goes to onOpenMsgDetail(null). With group info loaded, that opens the notice
        // list with the current role.
        if (linkItem.getType() == 2) {
            onOpenMsgDetail(null);
        } else {
            super.openLink(position, linkItem);
        }
    }

    @Override
    public boolean onMessageReceived(MsgBean message, String displayText) {
        // A recalled message whose backMsgType is 0 or less returns true at once, before any other
        // handling.
        if (message.getMessageType() == MessageViewType.TYPE_RECALLED && message.getBackMsgType() <= 0) {
            return true;
        }
        if (message.getMessageType() == MessageViewType.TYPE_CALL) {
            // Call statuses drive the biz call panel. Status 1 shows it, 3/4/5/7/12 remove the
            // operated users, 9/10 add them, and 11 resets it. Any other status only returns true.
            switch (message.getBizCallEvent().getStatus()) {
                case 1:
                    showBizCallPanel(message.getBizCallEvent());
                    return false;
                case 3:
                case 4:
                case 5:
                case 7:
                case 12:
                    updateBizCallMember(message.getBizCallEvent(), false);
                    return true;
                case 9:
                case 10:
                    updateBizCallMember(message.getBizCallEvent(), true);
                    return true;
                case 11:
                    resetCallPanel();
                    return false;
                default:
                    return true;
            }
        }
        int displayType = message.getDisplayType();
        switch (displayType) {
            // Type 200 returns true exactly when the system content says it need not be displayed,
            // and nothing is refreshed.
            case 200:
                return !message.getSystemMsgContent().isNeedDisplay();
            case 204:
            case 215:
            case 2042:
            case 2044:
            case 2151:
                // These five types first refresh member state and then deliberately fall through
                // into the shared group-info block below.
                refreshGroupMemberState();
                // fall through
            case 203:
            case 2032:
            case 2152:
            case 2153:
            case 2154:
            case 2155: {
                // Passing false reloads group info without re-querying the mute state, notice or
                // call. The conversation entry is then synced separately.
                refreshGroupInfoOnly(false);
                if (chatId != null) {
                    AppSession.getInstance().syncGroupConversation(chatId, null);
                }
                // Non-displayable content returns true. Otherwise the result is the inverse of the
                // group-inform flag, so with inform off or no entity it is true.
                if (!message.getSystemMsgContent().isNeedDisplay()) {
                    return true;
                }
                return !isGroupInformOn();
            }
            case 205:
            case 216:
            case 217:
            case 2031:
            case 2041:
                // All five types close the chat through leaveChat and return false.
                leaveChat();
                return false;
            case 206:
            case 211:
            case 2111: {
                // Passing true reloads group info and also re-queries the mute state. The message
                // list is then reloaded from the newest item.
                refreshGroupInfoOnly(true);
                loadLatestMessages();
                if (!message.getSystemMsgContent().isNeedDisplay()) {
                    return true;
                }
                return !isGroupInformOn();
            }
            case 207:
            case 2071:
            case 2212:
            case 2213: {
                // Only the mute state is re-queried here; group info is not reloaded.
                refreshEstoppelState();
                return !isGroupInformOn();
            }
            case 208:
            case 213:
            case 219:
            case 2131: {
                // Reloads group info and refreshes the notice bar from it, without the mute or
                // call queries.
                refreshGroupState(false, true, false, false);
                return !isGroupInformOn();
            }
            case 209: {
                showTips(StringUtils.getString(R.string.chat_group_error_interdiction));
                return true;
            }
            case 210: {
                // The new title travels in the system content's extra. setGroupTitle rebuilds the
                // header with the member-count suffix.
                setGroupTitle(message.getSystemMsgContent().getExtra());
                return !isGroupInformOn();
            }
            case 212: {
                // Changes only the entity's private-chat flag, which onInputMenuAction and
                // onAvatarClick check later.
                applyPrivateChat(true);
                return true;
            }
            case 2121: {
                applyPrivateChat(false);
                return true;
            }
            case 220:
            case 232:
            case 2201:
                return !isGroupInformOn();
            case 231: {
                // The new avatar arrives in the extra. It updates chatAvatar and the entity.
                setGroupAvatar(message.getSystemMsgContent().getExtra());
                return !isGroupInformOn();
            }
            case 234: {
                // setNetCall re-checks the global call config before applying this, so the group
                // setting cannot switch calls on when the config forbids them.
                setNetCall(true);
                return true;
            }
            case 2341: {
                setNetCall(false);
                return true;
            }
            case 236: {
                setMessageInform(true);
                return true;
            }
            case 2361: {
                setMessageInform(false);
                return true;
            }
            case 238: {
                setGroupInform(true);
                return true;
            }
            case 2381: {
                setGroupInform(false);
                return true;
            }
            case 504:
                // The call snapshot comes from the system content. showGroupCallPanel ignores it
                // unless the notify source is active and the chat id matches.
                this.showGroupCallPanel(message.getSystemMsgContent().getExtraGroupCall());
                return false;
            case 2061: {
                // Like the 206 group, but the message always returns true, whatever the display
                // flag says.
                refreshGroupInfoOnly(true);
                loadLatestMessages();
                return true;
            }
            case 2091: {
                dismissTipsPopup();
                return true;
            }
            case 5041:
                this.resetCallPanel();
                return false;
            case 5042:
                // 5042 adds the sender to the notify-mode panel and 5043 removes them. Each
                // returns true.
                updateCallMember(message.getSystemMsgContent().getExtraGroupCall(), message, true);
                return true;
            case 5043:
                updateCallMember(message.getSystemMsgContent().getExtraGroupCall(), message, false);
                return true;
            default:
                // Unlisted types fall through to false.
                return false;
        }
    }

    // 查询禁言状态并刷新输入栏
    public final void refreshEstoppelState() {
        AppSession.getInstance().queryEstoppelState(this.chatId, new EstoppelCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
            }

            @Override
            public void onResult(boolean isGroupEstoppel, boolean isEstoppel, long currentTime, long memberEstoppal) {
                updateInputEstoppel(isGroupEstoppel, isEstoppel, currentTime, memberEstoppal);
            }
        });
    }

    /**
     * Only one countdown runs at a time, because updateInputEstoppel cancels any running timer
     * before it may start another.
     */
    public Timer countdownTimer;

    /**
     * 判断禁言
     *
     * @param isGroupEstoppel 是否全员禁言
     * @param isEstoppel      是否个人禁言
     * @param currentTime     当前时间
     * @param memberEstoppal  禁言时间
     */
    public final void updateInputEstoppel(boolean isGroupEstoppel, boolean isEstoppel, long currentTime, long memberEstoppal) {
        // Each evaluation hides the keyboard and stops the running countdown first, so repeated
        // mute updates never stack timers.
        KeyboardUtils.hideSoftInput(mBinding.chatBottomBar.getInput());
        cancelCountdown();
        // Without group info the role is unknown. The bar is left as it is, though the timer has
        // already been cancelled.
        if (groupEntity == null) {
            return;
        }
        // Order matters. A group-wide mute blocks only role 0, a personal mute never blocks role
        // 2, -1 means no end, and a countdown starts only when more than 1000 ms remain. Example:
        // role 0, no group mute, personal mute ending 5000 ms after currentTime gives a countdown.
        // With 800 ms left the bar is hidden instead.
        if (isGroupEstoppel && groupEntity.getUserGroupRole() == 0) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel));
        } else if (groupEntity.getUserGroupRole() != 2 && isEstoppel && memberEstoppal == -1) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel_single_forever));
        } else if (groupEntity.getUserGroupRole() != 2 && isEstoppel && memberEstoppal - currentTime > 1000) {
            mBinding.chatBottomBar.showPrivateChat(getString(R.string.chat_group_estoppel_singling));
            startCountdown(memberEstoppal);
        } else {
            mBinding.chatBottomBar.hidePrivateChat();
        }
    }

    /**
     * Ticks at once and then every 1000 ms on the Timer's own thread, so every view update is
     * posted to the UI thread. Remaining time is measured against ClockUtils.now(), the app's
     * clock.
     */
    public final void startCountdown(long endTimeMillis) {
        // Remaining time is measured from ClockUtils.now() against endTimeMillis, not from the
        // currentTime passed to updateInputEstoppel.
        try {
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long remaining = endTimeMillis - ClockUtils.now();
                    // Example: 3500 ms left at the first tick shows 3500, then roughly 2500 and
                    // 1500. Near 500 the tick finishes the countdown instead of showing it.
                    if (remaining > 1000) {
                        ThreadUtils.runOnUiThread(() -> showCountdown(remaining));
                    } else {
                        ThreadUtils.runOnUiThread(() -> finishCountdown());
                    }
                }

                private void showCountdown(long remaining) {
                    // TimeFormatter turns the remaining milliseconds into display text, which is
                    // appended after the muted label.
                    String timeText = TimeFormatter.formatCountdown(remaining);
                    mBinding.chatBottomBar.setPrivateChatText(getString(R.string.chat_group_estoppel_singling) + " " + timeText);
                }

                private void finishCountdown() {
                    // With both mute flags false, updateInputEstoppel takes its hide branch, and
                    // its cancelCountdown call stops this timer.
                    updateInputEstoppel(false, false, 0L, 0L);
                }
            }, 0, 1000);
        } catch (Exception e) {
        }
    }

    public final void cancelCountdown() {
        // With no timer running this does nothing. The field is nulled so a later start creates a
        // fresh Timer.
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shared by onOpenMsg and onAvatarClick. On RESULT_OK from the contact screen the newest
     * messages are reloaded.
     */
    public ActivityResultLauncher contactDetailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                loadLatestMessages();
            }
        }
    });

    @Override
    public void onOpenMsg(MsgBean msgBean) {
        // The second element of the pair from ImageEffects.getShareUserInfo is the user id handed
        // to the contact screen.
        final Pair<String, String> shareUserInfo = ImageEffects.getShareUserInfo(msgBean, true);
        // The target screen is resolved from its class name through ActivityRouter instead of a
        // direct class reference.
        Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", shareUserInfo.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onOpenMsgDetail(MsgBean msgBean) {
        // Nothing happens before group info loads. A concrete notice message goes through the
        // server check in openNoticeDetail; null opens the full notice list.
        if (groupEntity == null) {
            return;
        }
        if (msgBean != null) {
            openNoticeDetail(msgBean);
            return;
        }
        GroupNoticeListActivity.start(this, chatId, getGroupMemberRole());
    }

    public final void loadLatestMessages() {
        // The anchor time is the local send time of the adapter's first item, or 0 when the list
        // is empty. Whatever comes back replaces the whole list.
        long endTime = chatListAdapter.getItemCount() == 0 ? 0 : chatListAdapter.getItem(0).getLocalSendTime();
        AppSession.getInstance().queryLatestMessages(chatId, true, endTime, new MessageListCallback() {
            @Override
            public void onMessagesLoaded(List<MsgBean> result, boolean hasMore, boolean scrollLatestOnly) {
                replaceMessageList(result);
            }
        });
    }

    @Override
    public void onHeaderRightAction() {
        settingLauncher.launch(GroupChatSettingActivity.createIntent(this, chatId, chatName, chatAvatar));
    }

    private void handleSettingResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent data = activityResult.getData();
            if (data != null) {
                // Only a settings result with RESULT_OK and isClearHistory set triggers a full
                // reload through loadMessages(true, null).
                if (data.getBooleanExtra("isClearHistory", false)) {
                    this.loadMessages(true, null);
                }
            }
        }
    }

    /**
     * Clears both stored call events, so joinCall and onCallMenuClick then see no active
     * call.
     */
    public final void resetCallPanel() {
        groupCallNotifyEvent = null;
        bizCallEvent = null;
        // The panel is collapsed first and then removed from the layout, so a later VISIBLE starts
        // from the closed state.
        mBinding.areaCallPanel.hide(true);
        mBinding.areaCallPanel.setVisibility(View.GONE);
        callPanelAdapter.getData().clear();
    }

    public final void initCallPanel() {
        // The header background follows the panel's open state through setCallHeaderBackground.
        mBinding.areaCallPanel.setStatusChangeListener(isOpen -> {
            setCallHeaderBackground(isOpen);
        });
        click(mBinding.areaCallPanel.getContentLayout().findViewById(R.id.bt_call_content_join), this::onJoinCallClick);
        callPanelAdapter = new GroupChatCallPanelAdapter(R.layout.item_chat_call_panel);
        RecyclerView recyclerView = mBinding.areaCallPanel.getContentLayout().findViewById(R.id.rv_call_content);
        // Participants are laid out six per row with 5 dp spacing.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(6, SizeUtils.dp2px(5), false));
        recyclerView.setAdapter(callPanelAdapter);
    }

    private void setCallHeaderBackground(boolean isUp) {
        View headerLayout = mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.area_call_header);
        headerLayout.setBackgroundResource(isUp ? R.drawable.bg_chat_call_panel_top : R.drawable.bg_chat_call_panel_normal);
    }

    private void onJoinCallClick(View v) {
        joinCall();
    }

    public final void showGroupCallPanel(GroupCallNotifyEvent callExtra) {
        // Outside notify mode, or with no event, any stored notify event is dropped so joinCall
        // and onCallMenuClick do not use it.
        if (!useNotifyCallEvent || callExtra == null) {
            groupCallNotifyEvent = null;
            return;
        }
        // Events for other chats are ignored. chatId is dereferenced here, so it must already be
        // set.
        if (!chatId.equals(callExtra.getChat_id())) {
            return;
        }
        CallMemberDTO dto = new CallMemberDTO();
        // The self entry carries only the id, or "" without user info. contains() compares it
        // through CallMemberDTO.equals, and a match returns before the event is stored.
        dto.setId(selfUserInfo == null ? "" : selfUserInfo.getUserUid());
        // 去除自己
        if (callExtra.getParticipantDTOs().contains(dto)) {
            return;
        }
        // The event is stored before the multi-select check, so onMultiSelectUiChanged can replay
        // it even though the panel stays hidden for now.
        groupCallNotifyEvent = callExtra;
        if (chatListAdapter != null && chatListAdapter.isMultiSelectMode()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
            return;
        }
        View headerModeIv = mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.iv_call_header_mode);
        // Mode 0 shows the video icon; any other mode shows the audio icon.
        headerModeIv.setBackgroundResource(callExtra.getMode() == 0 ? R.drawable.ic_call_video : R.drawable.ic_call_audio);

        List<CallMemberDTO> userList = callExtra.getParticipantDTOs();
        callPanelAdapter.setList(userList);
        // Visibility is decided only after the list is set, because an empty participant list
        // keeps the panel hidden.
        updateCallPanelVisibility();
        updateCallHeaderText(callExtra.getMode() == 0);
    }

    public final void showBizCallPanel(BizCallEvent callEvent) {
        // The mirror of showGroupCallPanel: biz events count only when the notify source is off.
        if (useNotifyCallEvent || callEvent == null) {
            bizCallEvent = null;
            return;
        }
        if (!chatId.equals(callEvent.getChatId())) {
            return;
        }
        CallMemberDTO dto = new CallMemberDTO();
        dto.setId(selfUserInfo == null ? "" : selfUserInfo.getUserUid());
        // 去除自己
        if (callEvent.getRoomUsers().contains(dto)) {
            return;
        }
        bizCallEvent = callEvent;
        if (chatListAdapter != null && chatListAdapter.isMultiSelectMode()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
            return;
        }
        View headerModeIv = mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.iv_call_header_mode);
        headerModeIv.setBackgroundResource(callEvent.isVideo() ? R.drawable.ic_call_video : R.drawable.ic_call_audio);

        List<CallMemberDTO> userList = callEvent.getRoomUsers();
        callPanelAdapter.setList(userList);
        updateCallPanelVisibility();
        updateCallHeaderText(callEvent.isVideo());
    }

    public final void updateCallPanelVisibility() {
        // The panel shows only when calls are enabled and at least one participant is listed.
        if (!netCallEnabled || callPanelAdapter.getData().isEmpty()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
        } else {
            mBinding.areaCallPanel.setVisibility(View.VISIBLE);
        }
    }

    public final void setNetCall(boolean support) {
        BootInfo boot = UserManager.getInstance().getBootInfo();
        // Calls are blocked only when boot info and config both exist and the enable flag is not
        // 1. Missing boot info allows them. Example: a flag of 0 forces the entity's netCall and
        // netCallEnabled to false.
        boolean callsAllowed = !(boot != null && boot.getConfigInfo() != null && boot.getConfigInfo().getEnableAudioAndVideoCalls() != 1);
        if (callsAllowed) {
            if (this.groupEntity != null) {
                this.groupEntity.setNetCall(support);
            }
            // Roles 1 and 2 always get calls here. For other roles the result is !support, so role
            // 0 with support=true gives false and with support=false gives true.
            this.netCallEnabled = getGroupMemberRole() == 2 ||
                    getGroupMemberRole() == 1 ||
                    !support;
        } else {
            if (this.groupEntity != null) {
                this.groupEntity.setNetCall(false);
            }
            this.netCallEnabled = false;
        }
        // Both call menu items follow the same flag, and the panel visibility is re-checked
        // afterwards.
        this.mBinding.chatBottomBar.setMenuItemVisible(1001, this.netCallEnabled);
        this.mBinding.chatBottomBar.setMenuItemVisible(1002, this.netCallEnabled);
        updateCallPanelVisibility();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void updateCallMember(GroupCallNotifyEvent callEvent, MsgBean msgBean, boolean isAdd) {
        if (!useNotifyCallEvent) {
            return;
        }
        if (!chatId.equals(callEvent.getChat_id())) {
            return;
        }
        // Without a stored event or a visible panel there is nothing to patch. The full call state
        // is fetched instead of applying the delta.
        if (groupCallNotifyEvent == null || mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            loadCallState();
            return;
        }
        // The member is built from the message sender. Adding skips duplicates and removing drops
        // the equal entry, both by CallMemberDTO.equals.
        CallMemberDTO dto = new CallMemberDTO();
        dto.setId(msgBean.getFromRealUid());
        dto.setName(msgBean.getFromNickName());
        dto.setAvatar(msgBean.getFromAvatar());
        if (isAdd && !callPanelAdapter.getData().contains(dto)) {
            callPanelAdapter.getData().add(dto);
        } else if (!isAdd) {
            callPanelAdapter.getData().remove(dto);
        }
        callPanelAdapter.notifyDataSetChanged();
        // If the removal emptied the list, updateCallHeaderText resets the whole panel.
        updateCallHeaderText(callEvent.getMode() == 0);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void updateBizCallMember(BizCallEvent callEvent, boolean isAdd) {
        if (useNotifyCallEvent) {
            return;
        }
        if (!chatId.equals(callEvent.getChatId())) {
            return;
        }
        // As in updateCallMember, a missing event or hidden panel falls back to a full
        // loadCallState query.
        if (bizCallEvent == null || mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            loadCallState();
            return;
        }
        if (callEvent.getOperatedUsers() == null) {
            return;
        }
        // Each operated user is added when absent or removed, depending on isAdd. Users already
        // present on an add are skipped.
        for (CallMemberDTO dto : callEvent.getOperatedUsers()) {
            if (isAdd && !callPanelAdapter.getData().contains(dto)) {
                callPanelAdapter.getData().add(dto);
            } else if (!isAdd) {
                callPanelAdapter.getData().remove(dto);
            } else {
                continue;
            }
        }
        callPanelAdapter.notifyDataSetChanged();
        updateCallHeaderText(callEvent.isVideo());
    }

    public final void updateCallHeaderText(boolean isVideo) {
        // An empty list resets the panel and clears both events. The header text is still set
        // afterwards, with a count of 0.
        if (callPanelAdapter.getData().size() == 0) {
            resetCallPanel();
        }
        TextView tvContent = mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.tv_call_header_content);
        // The participant count fills the string's format argument, e.g. 3 participants on a video
        // call give the video text with 3.
        tvContent.setText(StringUtils.getString(isVideo ? R.string.chat_call_on_video_call : R.string.chat_call_on_voice_call, callPanelAdapter.getData().size()));
    }

    public final void joinCall() {
        // Joining needs the panel on screen. Since && binds tighter than ||, the next check shows
        // the toast only when the active mode's event is missing.
        if (mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            return;
        }
        if (useNotifyCallEvent && groupCallNotifyEvent == null || !useNotifyCallEvent && bizCallEvent == null) {
            ToastUtils.show(R.string.chat_call_get_info_failed);
            return;
        }
        // Each mode reads its own fields: notify uses mode==0, chat_id and hash, biz uses
        // isVideo(), chatId and callId. The chat id is passed as callerId.
        boolean isVideo = useNotifyCallEvent ? groupCallNotifyEvent.getMode() == 0 : bizCallEvent.isVideo();
        String callerId = useNotifyCallEvent ? groupCallNotifyEvent.getChat_id() : bizCallEvent.getChatId();
        String callToken = useNotifyCallEvent ? groupCallNotifyEvent.getHash() : bizCallEvent.getCallId();
        CallManager.getInstance().joinGroupCall(isVideo, callerId, callToken);
    }

    private void onGroupNoticeClick(View v) {
        onOpenMsgDetail(null);
    }

    public final void setGroupNoticeVisibility(boolean showNotice, boolean forceHide) {
        // forceHide hides both views. Otherwise the notice takes priority, and the pinned view
        // shows only when the notice is off and pinned messages exist.
        if (forceHide) {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            mBinding.groupUpTopView.setVisibility(View.GONE);
        } else {
            // 公告
            mBinding.areaGroupNotice.setVisibility(showNotice ? View.VISIBLE : View.GONE);
            if (showNotice) {
                mBinding.groupUpTopView.setVisibility(View.GONE);
            } else {
                mBinding.groupUpTopView.setVisibility(hasGroupUpTop ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void setGroupInform(boolean inform) {
        if (this.groupEntity != null) {
            this.groupEntity.setIsGroupInformStatus(inform);
        }
    }

    /**
     * Returns false without group info, so the !isGroupInformOn() results in onMessageReceived are
     * then true.
     */
    public final boolean isGroupInformOn() {
        if (this.groupEntity != null) {
            return this.groupEntity.isGroupInformStatus();
        }
        return false;
    }

    public final void setMessageInform(boolean inform) {
        if (this.groupEntity != null) {
            this.groupEntity.setMessageInform(inform);
        }
    }

    private Unit onGroupUpTopLoaded(List<MsgBean> topMessages) {
        // A null or empty list hides the pinned view. The notice keeps its current visibility, so
        // loading pins never hides an open notice.
        hasGroupUpTop = topMessages != null && !topMessages.isEmpty();
        setGroupNoticeVisibility(mBinding.areaGroupNotice.getVisibility() == View.VISIBLE, false);
        mBinding.groupUpTopView.setData(chatId, topMessages, position -> onUpTopItemSelected(topMessages, position));
        return null;
    }

    /**
     * Stores the pinned message's fp and time, then afterMessagesLoaded(true) jumps to it.
     */
    private Unit onUpTopItemSelected(List<MsgBean> topMessages, Integer position) {
        // comeInWithPosition is set here so that afterMessagesLoaded(true) passes its guard and
        // calls locateMessage.
        MsgBean msgBean = topMessages.get(position);
        comeInWithPosition = true;
        positionMsgFp = msgBean.getFp();
        positionMsgTime = msgBean.getLocalSendTime();
        afterMessagesLoaded(true);
        return null;
    }

    /**
     * Roles other than 1 and 2 are rate-limited by UserManager.hasGroupPermission. When allowed, the
     * same send time is written to UserManager, the group entity and the conversation store.
     */
    @Override
    public boolean checkCanSend() {
        // Roles 1 and 2 skip the rate check. Everyone else is refused with a too-fast toast when
        // hasGroupPermission returns false.
        if (getGroupMemberRole() != 2 && getGroupMemberRole() != 1 &&
                !UserManager.getInstance().hasGroupPermission(chatId)) {
            ToastUtils.show(R.string.chat_send_msg_too_fast);
            return false;
        }
        long now = ClockUtils.now();
        UserManager.getInstance().updateSessionTime(chatId, now);
        if (groupEntity != null) {
            groupEntity.setLocalSendTime(now);
        }
        ConversationManager.getInstance().updateLocalSendTime(chatId, now);
        return true;
    }

    @Override
    public void onLinksChanged() {
        // A change in links triggers the same full refresh as a reconnect.
        onConnectedSync();
    }

    private void onGroupNoticeCloseClick(View v) {
        // Needs a loaded notice. The bar is hidden at once, without waiting for the read request,
        // whose result goes to GroupNoticeReadCallback.
        if (groupEntity == null || groupEntity.getGroupNotice() == null) {
            return;
        }
        AppSession.getInstance().markGroupNoticeRead(groupEntity.getGroupId(), groupEntity.getGroupNotice().getNoticeId(), new GroupNoticeReadCallback(this));
        setGroupNoticeVisibility(false, false);
    }

    public static void startWithPosition(Context context, String chatId, String chatName, String chatAvatar,
                                         String positionFp, long positionTime) {
        // An empty chat id starts nothing. The position extras carry the message fingerprint and
        // time to jump to after loading.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", positionFp);
        intent.putExtra("positionMsgTime", positionTime);
        context.startActivity(intent);
    }

    public static void startGroupChat(Context context, String chatId, String chatName, String chatAvatar) {
        // Same as startWithPosition but without the position extras, so the chat opens normally.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    @Override
    public void onPayPasswordChecked(boolean clearMessage) {
        String members = "";
        if (groupEntity != null) {
            // Example: with the show-count setting "false", a count-restriction value of 1 and
            // role 0, the title gets an empty count. Role 1 or 2 gets the number. A setting of
            // "true" always shows the count.
            if ("true".equals(UserManager.getInstance().getShowGroupMemberCount())) {
                members = String .valueOf(groupEntity.getMemberCount());
            } else {
                BootInfo info = UserManager.getInstance().getBootInfo();
                boolean disableCount = info == null || info.getConfigInfo() == null || info.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() == 1;
                if (disableCount && getGroupMemberRole() != 2 && getGroupMemberRole() != 1) {
                    members = "";
                } else {
                    members = String .valueOf(groupEntity.getMemberCount());
                }
            }
        }
        ModuleServices.getInstance().getChatService().updateChatTitle(2, clearMessage, chatId, members);
    }

    @Override
    public int getGroupMemberRole() {
        // 0 is the fallback role before group info loads, which the role checks across this class
        // treat as the most restricted case.
        if (groupEntity != null) {
            return groupEntity.getUserGroupRole();
        }
        return 0;
    }

    @Override
    public void onInputMenuAction() {
        if (groupEntity == null) {
            return;
        }
        // Role 0 in a private-chat group gets no member picker. For others the fresh member list
        // is fetched each time.
        if (groupEntity.isPrivateChat() && getGroupMemberRole() == 0) {
            return;
        }
        AppSession.getInstance().getGroupMembers(chatId, new GroupMembersCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                ToastUtils.show(ErrorMapper.getInstance().getMessage(errorCode, errorMessage));
            }

            @Override
            public void onSuccess(List<GroupMember> result) {
                // The fetched list is stored on the entity before the picker opens.
                groupEntity.setGroupMemberList(result);
                showAtPicker(result);
            }
        });
    }

    public final void showAtPicker(List<GroupMember> members) {
        if (members == null) {
            ToastUtils.show(R.string.chat_message_toast_get_group_member_fail);
            return;
        }
        // The first entry, with id "-1", stands for mentioning everyone. Role 3 members are left
        // out of the list.
        List<MessageAtPickerPopup.AtMember> result = new CopyOnWriteArrayList<>();
        //插入@全员
        result.add(new MessageAtPickerPopup.AtMember("-1", null, getString(R.string.chat_group_at_all)));
        for (GroupMember item : members) {
            if (item.getRole() == 3) {
                continue;
            }
            result.add(new MessageAtPickerPopup.AtMember(item.getUserUid(), item.getUserAvatar(), item.getUserNickname(), item.getRealSendName(), item.getNicknameInGroup(), item.getRoleName(), item.getRoleNameEn(), item.getHeadWearUrl()));
        }

        // The popup is built once and reused. Later calls only swap its data, and picks go to
        // insertAtUser.
        if (atPickerPopup == null) {
            atPickerPopup = new MessageAtPickerPopup(this, result, chatId, this::insertAtUser);
        } else {
            atPickerPopup.updateData(result);
        }
        // The keyboard is hidden first, and the popup opens without raising the soft input again.
        KeyboardUtils.hideSoftInput(getWindow());
        new DialogBuilder.Builder(this).setAutoOpenSoftInput(false).setCustomPopup(atPickerPopup).show();
    }

    @Override
    public void onCallMenuClick(boolean videoCall) {
        if (!netCallEnabled) {
            ToastUtils.show(R.string.chat_call_close);
            return;
        }
        // A new call starts only when no group call is stored and no call is running locally. The
        // contact picker opens with the current user's id pre-listed as invited.
        if (this.groupCallNotifyEvent == null && this.bizCallEvent == null) {
            if (CallManager.getInstance().isCalling()) {
                ToastUtils.show(R.string.chat_call_on_calling);
                return;
            }
            Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactRemoveActivity");
            intent.putExtra("mChatId", this.chatId);
            intent.putExtra("isGroupCall", true);
            intent.putExtra("isGroupCallVideo", videoCall);
            intent.putExtra("invitedContactIds", CollectionUtils.newArrayListNotNull(this.selfUserInfo == null ? "" : this.selfUserInfo.getUserUid()));
            startActivity(intent);
            return;
        }
        // A stored call event of either kind blocks starting a new one.
        ToastUtils.show(R.string.chat_call_group_already_have_call);
    }

    public final void loadCallState() {
        // The second argument asks for the biz source when the notify source is off. The callback
        // casts the event by isBizCall and ignores failures.
        AppSession.getInstance().queryGroupCall(chatId, !useNotifyCallEvent, new GroupCallCallback() {
            @Override
            public void onCallEvent(boolean isBizCall, ICallEvent event) {
                if (isBizCall) {
                    showBizCallPanel((BizCallEvent) event);
                } else {
                    showGroupCallPanel((GroupCallNotifyEvent) event);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public boolean canRecallNow(MsgBean msgBean, boolean currentRecall) {
        if (!currentRecall) {
            return false;
        }
        BootInfo boot = UserManager.getInstance().getBootInfo();
        // Recall rights for members need config value 1. Missing boot info or config counts as not
        // allowed.
        boolean allowMembersRecall = boot != null && boot.getConfigInfo() != null && boot.getConfigInfo().getGroupMangerMessageRecallTime() == 1;
        // Role 1 may recall its own messages, or other messages only when allowed and the sender
        // is not role 1 or 2. Role 2 may recall its own or, when allowed, any message. Others
        // defer to canRecall for their own messages. Example: role 1 and a role-2 sender's message
        // give false.
        switch (getGroupMemberRole()) {
            case 1:
                return msgBean.isMeSend() || (allowMembersRecall && msgBean.getGroupMemberRole() != 2 && msgBean.getGroupMemberRole() != 1);
            case 2:
                return msgBean.isMeSend() || allowMembersRecall;
            default:
                return msgBean.isMeSend() && canRecall(msgBean, boot);
        }
    }

    public final void clearMemberMessages(GroupMember groupMember) {
        String userUid = groupMember.getUserUid();
        // On success the user's messages are dropped from the local list through removeUsers. On
        // failure the dialog is closed and the mapped error is shown.
        AppSession.getInstance().clearMembersMessages(chatId, CollectionUtils.newArrayList(userUid), new ActionCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(errorCode, errorMessage));
            }

            @Override
            public void onSuccess() {
                removeUsers(new String[]{userUid});
                ToastUtils.show(R.string.business_code_10000);
            }
        });
    }

    public final void showMsgLongActionPop(View iv, boolean isShowAt, boolean isShowForbid, boolean isShowClear, MsgBean messageBean, GroupMember member) {
        // Without a cached member no menu is shown, even when some entries were allowed.
        if (member == null) {
            return;
        }
        List<MsgLongActionPopRvAdapter.ActionItem> datas = new ArrayList<>();
        if (isShowAt) {
            datas.add(new MsgLongActionPopRvAdapter.ActionItem("@" + messageBean.getFromRealName()));
        }
        if (isShowForbid) { //禁言
            datas.add(new MsgLongActionPopRvAdapter.ActionItem(StringUtils.getString(R.string.contact_forbidden_forever)));
        }
        if (isShowClear) { //删除
            datas.add(new MsgLongActionPopRvAdapter.ActionItem(StringUtils.getString(R.string.contact_message_clear), R.color.color_F93A2F));
        }
        longActionPopup = new MsgLongActionPop(this, datas)
                .setOnActionClickListener((position, messageAction) -> {
                    if (messageAction == null || TextUtils.isEmpty(messageAction.getText())) {
                        return;
                    }
                    if (messageAction.getText().equals(StringUtils.getString(R.string.contact_forbidden_forever))) { //禁言
                        showForbidMemberPopup(messageBean);
                    } else if (messageAction.getText().equals(StringUtils.getString(R.string.contact_message_clear))) { //删除
                        showClearMessagePopup(messageBean);
                    } else {
                        mBinding.chatBottomBar.insertMentionFromUser(messageBean.getFromRealUid(), messageBean.getFromRealName());
                    }
                });
        // Dark mode gets the dark theme without the shadow. Back does not close the menu, a touch
        // outside does, and it is anchored to the avatar view.
        new DialogBuilder.Builder(this)
                .setDarkTheme(UiModeUtil.isDarkMode(this))
                .setShadowBackground(!UiModeUtil.isDarkMode(this))
                .setDismissOnBackPressed(false)
                .setDismissOnTouchOutside(true)
                .setAnchorView(iv)
                .setCustomPopup(longActionPopup)
                .show();
    }

    public final void forbidMember(GroupMember groupMember) {
        String userUid = groupMember.getUserUid();
        // Mutes the single user through setMembersEstoppel. On failure the dialog is closed and
        // the mapped error is shown.
        AppSession.getInstance().setMembersEstoppel(this.chatId, 1, -1, CollectionUtils.newArrayList(userUid), new ActionCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(errorCode, errorMessage));
            }

            @Override
            public void onSuccess() {
                ToastUtils.show(R.string.business_code_10000);
            }
        });
    }

    public final void showClearMessagePopup(MsgBean messageBean) {
        if (messageBean == null) {
            return;
        }
        // The same rules as canOperateMember are checked again with a fresh cache lookup when the
        // action is chosen, since the cache may have changed after the menu opened.
        if (messageBean.isMeSend()) {
            return;
        }
        if (messageBean.getGroupMemberRole() == 3) {
            return;
        }
        if (getGroupMemberRole() != 2 && getGroupMemberRole() != 1) {
            return;
        }
        GroupMember groupMember = GroupMemberCache.getInstance().getMember(chatId, messageBean.getFromRealUid());
        // Role 2 may act on any cached member. Role 1 may act only on role 0 members.
        boolean isVisible = groupMember != null && (getGroupMemberRole() == 2 || (getGroupMemberRole() == 1 && groupMember.getRole() == 0));
        if (!isVisible) {
            return;
        }
        //确认弹框
        CustomRightBluePopup customPopup = new CustomRightBluePopup(this, getString(R.string.contact_message_clear), getString(R.string.contact_message_clear_content, messageBean.getFromRealName()));
        // The confirm listener is attached right after the popup is shown, and confirming clears
        // that member's messages.
        new DialogBuilder.Builder(this)
                .setCustomPopup(customPopup)
                .show();

        //确认删除
        customPopup.setOnConfirmClickListener(new CustomRightBluePopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                clearMemberMessages(groupMember);
            }
        });
    }

    public final void showForbidMemberPopup(MsgBean messageBean) {
        if (messageBean == null) {
            return;
        }
        if (messageBean.isMeSend()) {
            return;
        }
        if (messageBean.getGroupMemberRole() == 3) {
            return;
        }
        if (getGroupMemberRole() != 2 && getGroupMemberRole() != 1) {
            return;
        }
        // The same role rule as the clear action: role 2 acts on anyone, role 1 only on role 0
        // members.
        GroupMember groupMember = GroupMemberCache.getInstance().getMember(chatId, messageBean.getFromRealUid());
        boolean isVisible = groupMember != null && (getGroupMemberRole() == 2 || (getGroupMemberRole() == 1 && groupMember.getRole() == 0));
        if (!isVisible) {
            return;
        }
        //确认禁言弹框
        CustomRightBluePopup customPopup = new CustomRightBluePopup(this, getString(R.string.contact_forbidden_forever_tips), "");
        new DialogBuilder.Builder(this)
                .setCustomPopup(customPopup)
                .show();

        //确认禁言
        customPopup.setOnConfirmClickListener(new CustomRightBluePopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                forbidMember(groupMember);
            }
        });
    }

    @Override
    public void onAvatarClick(MsgBean msgBean) {
        if (groupEntity == null) {
            return;
        }
        String uid = msgBean.isMeSend() ? UserManager.getInstance().getLoginModel().getUserUID() : msgBean.getFromRealUid();
        GroupMember groupMember = GroupMemberCache.getInstance().getMember(chatId, uid);
        // A profile opens only for senders whose role is not 3 and whose cached member has a
        // non-zero roleId. In a private-chat group, role 0 is blocked unless the privacy setting
        // is "true".
        if (msgBean.getGroupMemberRole() != 3 && groupMember != null && groupMember.getRoleId() != 0) {
            String isEnablePrivacy = UserManager.getInstance().getEnablePrivacy();
            if (!"true".equals(isEnablePrivacy) && groupEntity.isPrivateChat() && getGroupMemberRole() == 0) {
                return;
            }
            Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", uid);
            intent.putExtra("groupId", chatId);
            contactDetailLauncher.launch(intent);
        }
    }

    public final boolean canOperateMember(MsgBean msgBean, GroupMember member) {
        if (msgBean == null) {
            return false;
        }
        if (msgBean.isMeSend()) {
            return false;
        }
        if (msgBean.getGroupMemberRole() == 3) {
            return false;
        }
        if (getGroupMemberRole() != 2 && getGroupMemberRole() != 1) {
            return false;
        }
        // Result: a non-null member and either role 2, or role 1 acting on a role 0 member.
        // Example: role 1 and a member with role 1 give false.
        return !(member == null || (getGroupMemberRole() != 2 && (getGroupMemberRole() != 1 || member.getRole() != 0)));
    }

    public final void setGroupAvatar(String avatar) {
        // chatAvatar is updated even without group info, so screens opened later get the new
        // avatar.
        chatAvatar = avatar;
        if (groupEntity != null) {
            groupEntity.setGroupAvatar(avatar);
        }
    }

    public final void setGroupTitle(String name) {
        chatName = name;
        if (groupEntity != null) {
            groupEntity.setGroupName(name);
            String countStr = "";
            // The count suffix follows the same rule as onPayPasswordChecked. Example: name "Team"
            // with 12 members shows "Team(12)".
            if ("true".equals(UserManager.getInstance().getShowGroupMemberCount())) {
                countStr =  "(" + groupEntity.getMemberCount() + ")";
            } else {
                BootInfo boot = UserManager.getInstance().getBootInfo();
                // Missing boot info or config counts as restricted.
                boolean countRestricted = boot == null || boot.getConfigInfo() == null || boot.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() == 1;
                if (!countRestricted || getGroupMemberRole() == 2 || getGroupMemberRole() == 1) {
                    countStr = "(" + groupEntity.getMemberCount() + ")";
                }
            }
            nicknameTv.setText(name + countStr);
            if (TextUtils.isEmpty(countStr)) {
                return;
            }
            String countText = countStr;
            // Fitting is posted so that it runs after the TextView has been laid out and has a
            // width to fit the name and count into.
            nicknameTv.post(new Runnable() {
                @Override
                public void run() {
                    ImageEffects.fitTitleWithCount(nicknameTv, name, countText, 0);
                }
            });
            return;
        }
        // Without group info the bare name is shown, with no count.
        nicknameTv.setText(name);
    }

    @Override
    public Pair<Boolean, Pair<Long, Long>> getGroupRoleScore() {
        // Falls back to the base result when group info or the user's own cache entry is missing.
        // Otherwise it returns (activity enabled, (activity score, daily score)).
        if (groupEntity == null) {
            return super.getGroupRoleScore();
        }
        boolean isOpenRoleExp = groupEntity.isActiveEnabled();
        GroupMember senderMember = GroupMemberCache.getInstance().getMember(chatId, selfUid);
        if (senderMember == null) {
            return super.getGroupRoleScore();
        }
        long growth = senderMember.getActivityScore();
        long dayGrowth = senderMember.getDailyScore();
        return new Pair<>(isOpenRoleExp, new Pair<>(growth, dayGrowth));
    }

    public final void replaceMessageList(List<MsgBean> result) {
        // The fingerprint map is rebuilt from the new list, one "1" entry per message fp.
        // Inserting at index 0 of the emptied list makes the result the whole list.
        msgFpMap.clear();
        msgList.clear();
        for (int i = 0; i < result.size(); i++) {
            msgFpMap.put(result.get(i).getFp(), "1");
        }
        msgList.addAll(0, result);
        chatListAdapter.notifyDataSetChanged();
    }

    public final void updateGroupNoticeBar(GroupEntity.GroupNoticeDTO noticeDTO) {
        // A notice without an id counts as no notice and also hides the notice link. In
        // multi-select the bar stays hidden but the link is still shown.
        if (noticeDTO == null || TextUtils.isEmpty(noticeDTO.getNoticeId())) {
            setGroupNoticeVisibility(false, false);
            mBinding.tvGroupNotice.setText("");
            setNoticeLinkVisible(false);
        } else {
            setNoticeLinkVisible(true);
            if (chatListAdapter != null && chatListAdapter.isMultiSelectMode()) {
                return;
            }
            setGroupNoticeVisibility(true, false);
            mBinding.tvGroupNotice.setText(NoticeTextFormatter.format(noticeDTO));
        }
    }

    public final void refreshGroupNoticeOnly() {
        // groupEntity is dereferenced directly. It is only called from onGroupInfo after the
        // entity has been set.
        updateGroupNoticeBar(groupEntity.getGroupNotice());
    }

    public final void openNoticeDetail(MsgBean noticeMsg) {
        if (noticeMsg == null) {
            return;
        }
        // The notice is first checked on the server. True opens the detail screen, anything else
        // shows a notice-deleted toast, and a failure just closes the loading dialog.
        showLoadingDialog("");
        HttpManager.requestAsync(this, new GroupNoticeCheckApi()
                .setNoticeId(noticeMsg.getNoticeID()), new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> data) {
                hideDialog();
                if (data.getData() != null && data.getData()) {
                    GroupNoticeDetailActivity.start(GroupChatActivity.this, chatId, noticeMsg.getNoticeID(), getGroupMemberRole());
                } else {
                    ToastUtils.show(R.string.chat_group_notice_tips_delete);
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
            }
        });
    }

    /**
     * refreshEstoppel is passed as the first flag, so true also re-queries the mute state.
     */
    public final void refreshGroupInfoOnly(boolean refreshEstoppel) {
        refreshGroupState(refreshEstoppel, false,
                false, false);
    }

    public final void refreshGroupState(boolean refreshEstoppel, boolean refreshNotice, boolean loadCall, boolean unused) {
        // The three flags choose which follow-up queries run once the info has arrived, so they
        // always see the new groupEntity.
        AppSession.getInstance().getGroupInfo(chatId, new GroupInfoCallback() {

            @Override
            public void onGroupInfo(GroupEntity entity) {
                groupEntity = entity;
                // The time separator in the list follows the group's activity setting, so the
                // whole adapter is redrawn.
                chatListAdapter.setShowTimeSeparator(groupEntity.isActiveEnabled());
                chatListAdapter.notifyDataSetChanged();
                long serverBurnAfterSeconds = entity.getCanMsgTime();
                // A non-zero server value that differs from the stored one is applied and
                // remembered. Example: server 86400 with 0 stored applies it once, and later
                // refreshes with 86400 do nothing. A server value of 0 never clears the stored
                // one.
                if (serverBurnAfterSeconds != 0 && UserManager.getInstance().getCanMsgTime(chatId) != serverBurnAfterSeconds) {
                    doScheduleDelete(serverBurnAfterSeconds, 0);
                    UserManager.getInstance().setCanMsgTime(chatId, serverBurnAfterSeconds);
                }
                updateLinkVisibility();
                // The entity is set first, so the title's member count and the call permission use
                // the fresh role.
                setGroupTitle(entity.getGroupName());
                setGroupAvatar(entity.getGroupAvatar());
                setNetCall(entity.isNetCall());
                if (refreshEstoppel) {
                    refreshEstoppelState();
                }
                if (refreshNotice) {
                    refreshGroupNoticeOnly();
                }
                if (loadCall) {
                    loadCallState();
                }
                // The schedule-delete button is hidden for role 0 and shown for other roles.
                scheduleDeleteBtn.setVisibility(entity.getUserGroupRole() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onGroupState(GroupEntity entity, int blockedState) {
                // The entity may be null here, so the UI is updated only when present. The
                // schedule-delete button is always hidden in this branch.
                groupEntity = entity;
                if (groupEntity != null) {
                    updateLinkVisibility();
                    setGroupTitle(entity.getGroupName());
                    setNetCall(entity.isNetCall());
                }
                scheduleDeleteBtn.setVisibility(View.GONE);
                // blockedState -4, -1 and -2 close the chat. -3 shows the interdiction tips. Any
                // other value leaves the screen open.
                if (blockedState == -4) {
                    leaveChat();
                    return;
                } else if (blockedState == -3) {
                    showTips(StringUtils.getString(R.string.chat_group_error_interdiction));
                    return;
                } else if (blockedState != -2 && blockedState != -1) {
                    return;
                }
                leaveChat();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // On failure the header is redrawn from the current chatName, and the links are
                // updated with whatever role is known.
                setGroupTitle(chatName);
                updateLinkVisibility();
            }
        });
    }

    @Override
    public void afterMessagesLoaded(boolean aboutGroupChat) {
        // Jumps only when the screen was opened at a position and the load concerns the group
        // chat.
        if (comeInWithPosition && aboutGroupChat) {
            locateMessage(positionMsgFp, positionMsgTime, 3);
        }
    }

    public final void applyPrivateChat(boolean privateChat) {
        if (groupEntity != null) {
            groupEntity.setPrivateChat(privateChat);
        }
    }

    /**
     * Package-private so GroupNoticeReadCallback can reach the current entity.
     */
    GroupEntity getGroupEntity() {
        return groupEntity;
    }
}
