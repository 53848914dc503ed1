/*
 * One-to-one chat screen built on ChatActivity with isGroup set false. It keeps the peer's name,
 * avatar and disabled flag in step from the local contact database, a friend-detail request and
 * the results of the contact detail screen, pushing each change into chatListAdapter and the
 * header. A FriendStatusListener added in onEvent and removed in onDestroy toggles the online dot
 * for this peer unless the peer is disabled. Calls, the at-picker and friend applications start
 * here, and a launch with a position makes afterMessagesLoaded jump to that message.
 */
package com.pelsavia.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.SendApplyApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityChatBinding;
import com.pelsavia.im.chat.pop.FriendApplyConfirmPopup;
import com.pelsavia.im.chat.pop.MessageAtPickerPopup;
import com.pelsavia.imsdk.contact.api.FriendDetailApi;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

import unnamed.ChatOperator;
import unnamed.ChatSettingManager;
import unnamed.DialogBuilder;
import unnamed.EventBus;
import unnamed.FriendStatusListener;
import unnamed.ActivityRouter;
import unnamed.ImageEffects;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.OnlineStatusManager;
import unnamed.RequestHolder;
import unnamed.ToastUtils;
import unnamed.UserManager;

/**
 * 单聊页面
 */
public class SingleChatActivity extends ChatActivity<ActivityChatBinding> {

    @Override
    public void onPayPasswordChecked(boolean hasSet) {
        // Records the flag through the chat settings service under setting type 1 for this chat
        // id.
        ChatSettingManager.getInstance().getService().updateSetting(1, hasSet, chatId, "0");
    }

    /**
     * 被禁用
     */
    public boolean userDisabled;

    /**
     * Opens the manage screen; an OK result calls loadMessages(true, null) through onManageResult.
     */
    public ActivityResultLauncher<Intent>
            manageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::onManageResult);

    /**
     * Fires for status changes of any user; only events for this chat's peer are handled, and
     * while the peer is disabled the online dot is left alone.
     */
    public final FriendStatusListener friendStatusListener = new FriendStatusListener() {
        @Override
        public void onFriendStatusChanged(boolean isFriendOnline, String friendUserUid, String device) {
            if (chatId.equals(friendUserUid) && !userDisabled) {
                onlineIv.setVisibility(isFriendOnline ? View.VISIBLE : View.GONE);
                ContactEntity dbEntity =
                        ContactDaoManager.getInstance().getFriend(selfUid, chatId);
                refreshFriendBanner(dbEntity);
            }
        }
    };

    @Override
    public void initView() {
        // Set before super.initView, so the base setup already runs with the single-chat flag.
        isGroup = false;
        super.initView();

        nicknameTv.setText(chatName);

        // Only the exact string "false" hides the scheduled-delete button; null or any other value
        // shows it.
        if ("false".equals(UserManager.getInstance().getChatUpFileSwitch())) {
            scheduleDeleteBtn.setVisibility(View.GONE);
        } else {
            scheduleDeleteBtn.setVisibility(View.VISIBLE);
        }

        // Initial dot from OnlineStatusManager's current state; later changes come through
        // friendStatusListener.
        boolean online = OnlineStatusManager.getInstance().isOnline(chatId);
        onlineIv.setVisibility(online ? View.VISIBLE : View.GONE);

        // Each updateChatUpFile event reapplies the same switch check, observed with this activity
        // as owner.
        EventBus.getInstance().with("updateChatUpFile").observe(this, this::updateChatUpFileVisibility);
    }

    @Override
    public boolean checkCanSend() {
        // Single chats allow sending without any check.
        return true;
    }

    @Override
    public boolean onMessageReceived(MsgBean msgBean, String displayText) {
        return false;
    }

    @Override
    public void onAvatarLongPress(View view, MsgBean msg) {
    }

    @Override
    public void afterMessagesLoaded(boolean fromLatest) {
        // Jumps to the target message only when the page was opened with a position and the load
        // was from the newest.
        if (comeInWithPosition && fromLatest) {
            locateMessage(positionMsgFp, positionMsgTime, 3);
        }
    }

    @Override
    public int getGroupMemberRole() {
        return 0;
    }

    @Override
    public void onOpenMsgDetail(MsgBean msgBean) {
    }

    @Override
    public void onOpenMsgContact(MsgBean msgBean) {
        // getShareUserInfo is called with true and its second value is taken as the shared user's
        // id.
        Pair<String, String> pair = ImageEffects.getShareUserInfo(msgBean, true);
        Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", pair.second);
        // Goes through contactDetailLauncher, so edits to this peer come back and update name,
        // avatar and disabled flag.
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onAvatarClick(final MsgBean msgBean) {
        // Own messages open the logged-in user's detail; others open the sender's real uid.
        String uid = msgBean.isMeSend() ? UserManager.getInstance().getLoginModel().getUserUID() : msgBean.getFromRealUid();
        Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", uid);
        contactDetailLauncher.launch(intent);
    }

    private void onManageResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadMessages(true, null);
        }
    }

    @Override
    public void onEvent() {
        super.onEvent();

        // The adapter's apply-friend action shows a confirmation first; the request is only sent
        // on confirm.
        chatListAdapter.setOnApplyFriendListener(this::showApplyConfirm);

        // Local data first gives name and disabled state at once; the server request then
        // refreshes them.
        loadFriendInfo();
        // Paired with removeListener in onDestroy, so status events stop reaching this screen
        // after it is gone.
        OnlineStatusManager.getInstance().addListener(friendStatusListener);
    }

    public static void start(Context context,
                             String chatId,
                             String chatName,
                             String chatAvatar) {
        // A null or empty chat id opens nothing.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    public static void startWithPosition(Context context,
                                         String chatId,
                                         String chatName,
                                         String chatAvatar,
                                         String positionMsgFp,
                                         long positionMsgTime) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, SingleChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        // The position flag, fp and time are what afterMessagesLoaded uses to jump to a message.
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", positionMsgFp);
        intent.putExtra("positionMsgTime", positionMsgTime);
        context.startActivity(intent);
    }

    /**
     * Applies a contact detail result only when it is OK and carries a non-empty userId equal to
     * this chat's peer; then avatar, name and disabled flag go into fields, adapter and header.
     */
    public ActivityResultLauncher contactDetailLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                if (data != null) {
                                    String userId = data.getStringExtra("userId");
                                    if (!TextUtils.isEmpty(userId)) {
                                        // A result for another user, such as the own profile
                                        // opened from onAvatarClick, is ignored.
                                        if ((chatId.equals(userId))) {
                                            // A missing avatar or nickOrRemark extra comes back
                                            // null and is written as null.
                                            String avatar = data.getStringExtra("avatar");
                                            chatAvatar = avatar;
                                            chatListAdapter.setChatAvatar(avatar);
                                            String nickOrRemark = data.getStringExtra("nickOrRemark");
                                            chatName = nickOrRemark;
                                            chatListAdapter.setChatName(nickOrRemark);
                                            nicknameTv.setText(nickOrRemark);
                                            // A missing isDisabled extra counts as not disabled.
                                            boolean isDisabled = data.getBooleanExtra("isDisabled", false);
                                            userDisabled = isDisabled;
                                            chatListAdapter.setUserDisabled(isDisabled);
                                            // Full refresh since avatar, name and disabled state
                                            // can change how every row draws.
                                            chatListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    });

    /**
     * Same rule as in initView: only "false" hides the button.
     */
    private void updateChatUpFileVisibility(Object o) {
        if ("false".equals(UserManager.getInstance().getChatUpFileSwitch())) {
            scheduleDeleteBtn.setVisibility(View.GONE);
        } else {
            scheduleDeleteBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart(Call call) {

    }

    @Override
    public void onInputMenuAction() {
        // Opens the at-picker, which offers only the two members of this chat.
        showAtPicker();
    }

    @Override
    public void onHeaderRightAction() {
        // Passes the current disabled flag. The result comes back through onManageResult.
        manageLauncher.launch(SingleChatManageActivity.newIntent(this, chatId, chatName, chatAvatar, userDisabled));
    }

    private void hideFriendBanner() {
        ipTv.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    public final synchronized void refreshFriendBanner(final ContactEntity contact) {
        // Posts hiding the banner to the UI thread, so callers need not be on it.
        runOnUiThread(this::hideFriendBanner);
    }

    /**
     * Two-step load: the local contact gives name and disabled state immediately, then
     * FriendDetailApi refreshes avatar, disabled state and the message-time limit.
     */
    public final void loadFriendInfo() {
        ContactEntity entity = ContactDaoManager.getInstance()
                .getFriend(selfUserInfo == null ? "" : selfUserInfo.getUserUid(), chatId);
        // Without a local contact the current chatName stays and the peer counts as not disabled.
        if (entity != null) {
            chatName = entity.getNickNameOrUserName();
            chatListAdapter.setChatName(chatName);
            nicknameTv.setText(chatName);
        }
        boolean disabled = entity != null && entity.isStatusDisabled();
        userDisabled = disabled;
        chatListAdapter.setUserDisabled(disabled);
        // A disabled peer never shows the online dot: it is hidden here and the status listener
        // skips it.
        if (disabled) {
            onlineIv.setVisibility(View.GONE);
        }
        refreshFriendBanner(entity);
        HttpCallback<HttpData<ContactEntity>> callback =
                new HttpCallback<HttpData<ContactEntity>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<ContactEntity> result) {
                        if (result.getData() != null) {
                            chatAvatar = result.getData().getAvatar();
                            userDisabled = result.getData().isStatusDisabled();
                            chatListAdapter.setUserDisabled(userDisabled);
                            if (userDisabled) {
                                onlineIv.setVisibility(View.GONE);
                            }
                            long canMsgTime = result.getData().getCanMsgTime();
                            // Runs only for a non-zero server value that differs from the one
                            // stored for this chat, e.g. stored 0 and server 5000 schedules with
                            // 5000 and stores it, while a later 5000 is skipped.
                            if (canMsgTime != 0L && UserManager.getInstance().getCanMsgTime(chatId) != canMsgTime) {
                                doScheduleDelete(canMsgTime, 0L);
                                UserManager.getInstance().setCanMsgTime(chatId, canMsgTime);
                            }
                            refreshFriendBanner(result.getData());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // On failure the state taken from the local database stays in place.
                        HttpExceptionHandler.resolveException(e, false);
                    }
                };
        HttpManager.postAsync(this, new FriendDetailApi()
                .setFriendUserUid(chatId)
                .setUserUid(selfUid), callback);
    }

    public final void showAtPicker() {
        // Exactly two candidates: the logged-in user first, then the peer.
        List<MessageAtPickerPopup.AtMember> allUsers = new CopyOnWriteArrayList<MessageAtPickerPopup.AtMember>();
        allUsers.add(new MessageAtPickerPopup.AtMember(UserManager.getInstance().getLoginModel().getUserUID(),
                UserManager.getInstance().getLoginModel().getAvatar(),
                UserManager.getInstance().getLoginModel().getNickname(),
                UserManager.getInstance().getLoginModel().getRoleName(),
                UserManager.getInstance().getLoginModel().getRoleNameEn(),
                UserManager.getInstance().getLoginModel().getHeadWearUrl()));
        ContactEntity friendInfo =
                ContactDaoManager.getInstance().getFriend(UserManager.getInstance().getLoginModel().getUserUID(), chatId);
        // Without a local contact the peer's role names and head-wear URL are empty strings.
        String roleName = friendInfo == null ? "" : friendInfo.getRoleName();
        String roleNameEn = friendInfo == null ? "" : friendInfo.getRoleNameEn();
        String headWearUrl = friendInfo == null ? "" : friendInfo.getHeadWearUrl();
        allUsers.add(new MessageAtPickerPopup.AtMember(chatId, chatAvatar, chatName, roleName, roleNameEn, headWearUrl));
        // The keyboard is hidden first and the popup is built with automatic soft input off.
        KeyboardUtils.hideSoftInput(getWindow());
        new DialogBuilder.Builder(this)
                .setAutoOpenSoftInput(false)
                .setCustomPopup(new MessageAtPickerPopup(this, allUsers, "", new MessageAtPickerPopup.AtPickListener() {
                    @Override
                    public void onPicked(MessageAtPickerPopup.AtMember item) {
                        insertAtUser(item);
                    }
                }))
                .show();
    }


    @Override
    public void onCallMenuClick(boolean isLock) {
        // A disabled peer cannot be called; a toast shows instead and isLock is not used.
        if (this.userDisabled) {
            ToastUtils.show(StringUtils.getString(R.string.member_user_disabled));
        } else {
            ChatOperator.getInstance().startCall(chatId, chatName, chatAvatar, isLock);
        }
    }

    public final void showApplyConfirm() {
        // Taps outside do not dismiss the confirmation; confirming runs sendFriendApply.
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .setCustomPopup(new FriendApplyConfirmPopup(this).setOnConfirmListener(this::sendFriendApply))
                .show();
    }

    public final void sendFriendApply() {
        SendApplyApi sendApplyApi = new SendApplyApi()
                .setUserUid(UserManager.getInstance().getLoginModel().getUserUID())
                .setFriendUserUid(chatId);
        HttpCallback<HttpData<Boolean>> callback =
                new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        // Only a true payload counts as sent; false or null shows the generic
                        // failure toast.
                        if (result.getData() != null && result.getData()) {
                            ToastUtils.show(R.string.contact_apply_sent);
                        } else {
                            ToastUtils.show(SingleChatActivity.this.getString(R.string.common_operate_fail));
                        }
                    }
                };
        HttpManager.postAsync(this, sendApplyApi, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener added in onEvent once the activity is destroyed.
        OnlineStatusManager.getInstance().removeListener(friendStatusListener);
    }
}
