/*
 * Runs the file helper chat, a one-to-one chat built on ChatActivity that hides calls, online
 * status, IP and scheduled deletion. Many base hooks are left empty or return fixed values, so
 * message details, avatar long-press and the call menu do nothing and sending is never blocked.
 * Two result launchers carry data back: an OK result from the manage screen reloads messages, and
 * one from contact detail updates the avatar and name. The chat is also left when a showFileHelper
 * event arrives while the file helper switch is off.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelsavia.im.chat.databinding.ActivityChatBinding;
import com.pelsavia.im.chat.pop.MessageDeleteConfirmPopup;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRouter;
import unnamed.AppConfig;
import unnamed.DialogBuilder;
import unnamed.EventBus;
import unnamed.ImageEffects;
import unnamed.UserManager;

public class FileHelperChatActivity extends ChatActivity<ActivityChatBinding> {
    /**
     * Used by the header's right action; an OK result reloads messages with loadMessages(true,
     * null).
     */
    public ActivityResultLauncher<Intent> manageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onManageResult
    );
    /**
     * Copies avatar and nickOrRemark from an OK result into the chat fields, the adapter and the
     * title, then rebinds every row so existing messages show the new values.
     */
    public ActivityResultLauncher contactDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String avatar = data.getStringExtra("avatar");
                            chatAvatar = avatar;
                            chatListAdapter.setSenderAvatar(avatar);
                            String nickOrRemark = data.getStringExtra("nickOrRemark");
                            chatName = nickOrRemark;
                            chatListAdapter.setChatName(nickOrRemark);
                            nicknameTv.setText(nickOrRemark);
                            //重新绑定数据
                            chatListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
    );

    private void onManageResult(ActivityResult a) {
        if (a.getResultCode() == RESULT_OK) {
            loadMessages(true, null);
        }
    }

    @Override
    public void initView() {
        // Both are assigned before super.initView() so they are already in place while the base
        // setup runs.
        isGroup = false;
        linkAreaVisible = false;
        super.initView();
        //--------------------展示名字等-----------------------
        nicknameTv.setText(chatName);
        //文件助手不显示在线状态、IP
        onlineStatusTv.setVisibility(View.GONE);
        ipTv.setVisibility(View.GONE);
        scheduleDeleteBtn.setVisibility(View.GONE);

        chatListAdapter.setFileHelper(true);
        //隐藏输入框的音视频功能
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);
        // The observer is tied to this activity as its lifecycle owner.
        EventBus.getInstance().with("showFileHelper").observe(this, this::onShowFileHelper);
    }

    /**
     * The event payload is ignored; only the current AppConfig.fileHelperSwitch value decides
     * whether to leave.
     */
    private void onShowFileHelper(Object event) {
        if (!AppConfig.fileHelperSwitch) {
            leaveChat();
        }
    }

    @Override
    public void onInputMenuAction() {
    }

    @Override
    public void onOpenMsgDetail(MsgBean msgBean) {
    }

    @Override
    public void onAvatarClick(MsgBean msgBean) {
        // Only the user's own messages react. They open contact detail for the logged-in UID, and
        // an OK result then refreshes the avatar and name through contactDetailLauncher.
        if (msgBean.isMeSend()) {
            String userId = UserManager.getInstance().getLoginModel().getUserUID();
            Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", userId);
            contactDetailLauncher.launch(intent);
        }
    }

    @Override
    public void onOpenMsg(MsgBean message) {
        // The message is read as shared user info, and the second value of the pair is passed on
        // as the userId to show.
        Pair<String, String> content = ImageEffects.getShareUserInfo(message, true);
        Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", content.second);
        contactDetailLauncher.launch(intent);
    }

    @Override
    public void onAvatarLongPress(View itemView, MsgBean item) {
    }

    @Override
    public boolean canRecallNow(MsgBean msgBean, boolean recallable) {
        // Recall is allowed only for a recallable message of the user's own.
        return recallable && msgBean.isMeSend();
    }

    @Override
    public boolean onMessageReceived(MsgBean msg, String displayText) {
        return false;
    }

    @Override
    public void onHeaderRightAction() {
        manageLauncher.launch(SingleChatManageActivity.newIntentWithFileHelper(this, chatId, chatName, chatAvatar, false, true));
    }

    @Override
    public boolean checkCanSend() {
        // Always returns true, so this check never blocks sending.
        return true;
    }

    @Override
    public void onCallMenuClick(boolean selected) {
    }

    @Override
    public int getGroupMemberRole() {
        return 0;
    }

    @Override
    public void openContactsSelect(ArrayList<String> msgFpList, boolean isMerge) {
        Intent intent = new Intent(FileHelperChatActivity.this, ContactsSelectActivity.class);
        // Passes the selected message fps, the merge flag and isFileHelper true to the selection
        // screen, which is launched through the inherited contactsLauncher.
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", msgFpList);
        intent.putExtra("isGroupMsg", isGroup);
        intent.putExtra("isMergeMsg", isMerge);
        intent.putExtra("isFileHelper", true);
        contactsLauncher.launch(intent);
    }

    @Override
    public void afterMessagesLoaded(boolean fromLatest) {
        // Locating happens only when the chat was opened at a position and fromLatest is set.
        // Otherwise this does nothing.
        if (comeInWithPosition && fromLatest) {
            locateMessage(positionMsgFp, positionMsgTime, 3);
        }
    }

    @Override
    public void showDeleteConfirm(boolean isMultiDelete, MsgBean currentMsg, List<MsgBean> selectedMsgList) {
        MessageDeleteConfirmPopup deletePopup = new MessageDeleteConfirmPopup(this, true);
        // The popup is shown before its listener is attached; deletion happens only when it is
        // confirmed.
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .setCustomPopup(deletePopup)
                .show();
        // The fromServer value is not used: both the single and the multiple delete pass true.
        deletePopup.setOnConfirmClickListener(fromServer -> {
            if (isMultiDelete) {
                deleteMsgs(selectedMsgList, true);
            } else {
                deleteMsg(currentMsg, true);
            }
        });
    }

    public static void startFileHelperChat(Context context, String chatId, String chatName, String chatAvatar) {
        // An empty or null chatId returns silently without starting anything.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    //打开文件助手并定位到指定消息
    public static void startFileHelperChatAtPosition(Context context, String chatId, String chatName, String chatAvatar, String locateMsgFp, long locateMsgTime) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        // Same as startFileHelperChat plus the position extras: the flag, the fp of the message to
        // locate and its time.
        intent.putExtra("isComeInWithPosition", true);
        intent.putExtra("positionMsgFp", locateMsgFp);
        intent.putExtra("positionMsgTime", locateMsgTime);
        context.startActivity(intent);
    }
}
