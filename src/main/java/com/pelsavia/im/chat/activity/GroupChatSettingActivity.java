/*
 * Drives the settings screen for one group chat, keyed by the chatId extra that initView reads
 * before anything else runs. loadGroupInfo fetches the group through AppSession and stores it in
 * the shared group field, then refreshGroupView rebuilds every row from it; click handlers read
 * that same field and fall back to extras or defaults while it is still null. The pin and mute
 * switches send a request on each change, so refreshes detach their listeners before setting state
 * and re-attach them later, and failed requests flip the switch back the same way. finish reports
 * to the caller whether history was cleared.
 */
package com.pelsavia.im.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.activity.QrCodeActivity;
import com.pelsavia.base.activity.complain.ComplainActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.base.view.custom.CustomRightBluePopup;
import com.pelsavia.base.view.custom.button.SwitchButton;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupSettingMemberAdapter;
import com.pelsavia.im.chat.api.RobotCountApi;
import com.pelsavia.im.chat.databinding.ActivityGroupChatSettingBinding;
import com.pelsavia.imsdk.db.greendao.ConversationEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.util.ArrayList;

import unnamed.ChatOperations;
import unnamed.ConversationManager;
import unnamed.ConversationNotifier;
import unnamed.ActivityRouter;
import unnamed.AppSession;
import unnamed.DialogBuilder;
import unnamed.ErrorMapper;
import unnamed.EventBus;
import unnamed.GroupCallback;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ImageLoader;
import unnamed.NoticeContentFormatter;
import unnamed.OperationCallback;
import unnamed.RequestHolder;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class GroupChatSettingActivity extends BaseActivity<ActivityGroupChatSettingBinding> {

    /**
     * Key for every AppSession call and every routed intent; set once from the launch intent in
     * initView.
     */
    public String chatId;
    public String groupName;
    public String avatar;
    /**
     * Null until an AppSession callback delivers an entity, so every handler below checks it and
     * substitutes role 0 and false flags.
     */
    public GroupEntity group;
    /**
     * Holds the result of the most recent clear-history attempt and is returned to the caller by
     * finish.
     */
    public boolean clearHistory;
    public GroupSettingMemberAdapter memberAdapter;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads only when the extra is true and names this same chat; intents for another chatId
        // are ignored. setIntent is not called, so getIntent still returns the launch intent.
        if (intent.getBooleanExtra("isNeedRefresh", false)) {
            if (TextUtils.equals(intent.getStringExtra("chatId"), chatId))
                loadGroupInfo();
        }
    }

    /**
     * The three extras written here are read back under the same keys in initView.
     */
    public static Intent createIntent(Context context, String chatId, String groupName, String avatar) {
        Intent intent = new Intent(context, GroupChatSettingActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("avatar", avatar);
        return intent;
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_chat_manage_setting_title));
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
        groupName = intent.getStringExtra("groupName");
        avatar = intent.getStringExtra("avatar");
        // Name and avatar from the extras show at once, before the group request returns and
        // refreshGroupView overwrites them.
        mBinding.groupInfoLayout.groupSettingNameTv.setText(groupName);
        ImageLoader.getInstance()
                .load(avatar)
                .circleCrop(true)
                .placeholder(R.mipmap.default_avatar)
                .into(mBinding.groupInfoLayout.groupSettingAvatar);
        // Scrolling is turned off so the horizontal member row stays fixed and shows only what
        // fits.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mBinding.groupInfoLayout.chatGroupInfoRv.setLayoutManager(layoutManager);
        // The button is hidden only when the stored value is exactly "false"; null or any other
        // value leaves it visible.
        mBinding.groupDeleteHistoryTv.setVisibility("false".equals(UserManager.getInstance().getShowDeleteHistory()) ? View.GONE : View.VISIBLE);
        // Both observers are tied to this activity's lifecycle, so they stop delivering once it is
        // destroyed.
        EventBus.getInstance().with("updateChatUpFile").observe(this, this::onChatUpFileUpdated);
        EventBus.getInstance().with("updateGroupNotice", Boolean.class).observe(this, isNeedRefresh -> loadGroupInfo());
        loadGroupInfo();
        // This callback also assigns group, independently of loadGroupInfo, but does not call
        // refreshGroupView, so the views change only on the next refresh.
        AppSession.getInstance().getGroupEntity(groupEntity-> {
            group = groupEntity;
        });
    }

    /**
     * onLoaded and onPartial both route into onUpdated, so a partial entity is rendered just like
     * a full one. onFail still refreshes, which redraws the last known group or the disabled state
     * when none has arrived.
     */
    public final void loadGroupInfo() {
        AppSession.getInstance().getGroupInfo(chatId, new GroupCallback() {
            @Override
            public void onLoaded(GroupEntity g) {
                onUpdated(g);
            }

            @Override
            public void onPartial(GroupEntity g, int loadState) {
                onUpdated(g);
            }

            @Override
            public void onUpdated(GroupEntity g) {
                group = g;
                refreshGroupView();
            }

            @Override
            public void onFail(int code, String msg) {
                refreshGroupView();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
            }
        });
        // The robot count is requested in parallel with the group info and updates only its own
        // label.
        HttpManager.requestAsync(this,
                new RobotCountApi().setGroupId(chatId), new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        // A null or empty body leaves the label as it was; failures are ignored
                        // and change nothing.
                        if (!TextUtils.isEmpty(data.getData())) {
                            mBinding.robotNumTv.setText(getString(R.string.group_robot_num_template, TextUtils.isEmpty(data.getData()) ? "0" : data.getData()));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
    }

    public final void refreshGroupView() {
        if (group != null) {
            mBinding.groupInfoLayout.chatGroupCount.setText(getResources().getString(R.string.group_count, group.getMemberCount() + ""));
            // Listeners are removed first because setChecked would otherwise fire updateGroupTop
            // or updateNoPromptSetting and send a request for a value that came from the server.
            clearNoPromptListener();
            clearUpSwitchListener();
            mBinding.groupSettingUpSwitch.setChecked(group.getMsgTop());
            mBinding.groupChatManagerNoPromt.setChecked(group.isMsgNoPromt());
            // The listeners come back after 500 ms. If refresh runs twice inside that window, both
            // posts rebind, and the second simply replaces the first listener.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindNoPromptSwitch();
                    bindUpSwitch();
                }
            }, 500);
            mBinding.groupInfoLayout.groupSettingNameTv.setText(group.getGroupName());
            mBinding.groupNickName.setText(group.getNicknameInGroup());
            ImageLoader.getInstance()
                    .load(group.getGroupAvatar())
                    .circleCrop(true)
                    .placeholder(R.mipmap.default_avatar)
                    .into(mBinding.groupInfoLayout.groupSettingAvatar);
            if (group.getGroupNotice() == null || TextUtils.isEmpty(group.getGroupNotice().getContent())) {
                mBinding.chatGroupNoticeLayout.groupNotice.setText(getString(R.string.group_notice_null));
            } else {
                mBinding.chatGroupNoticeLayout.groupNotice.setText(NoticeContentFormatter.format(group.getGroupNotice()));
            }
            // Role 1 or 2 unlocks the arrow, the name row and the manage row. Any other role,
            // including 0, gets a read-only view.
            mBinding.groupInfoLayout.chatManageRightArrow.setVisibility(group.getUserGroupRole() == 1 || group.getUserGroupRole() == 2 ? View.VISIBLE : View.GONE);
            mBinding.groupInfoLayout.groupNameLayout.setEnabled(group.getUserGroupRole() == 1 || group.getUserGroupRole() == 2);
            mBinding.groupChatManagerLayout.setVisibility(group.getUserGroupRole() == 1 || group.getUserGroupRole() == 2 ? View.VISIBLE : View.GONE);
            boolean isManager = group.getUserGroupRole() == 1 || group.getUserGroupRole() == 2;
            // A null member list becomes an empty list, so the adapter always receives a non-null
            // list.
            if (group.getGroupMemberList() == null) {
                memberAdapter = new GroupSettingMemberAdapter(new ArrayList<>(), isManager);
            } else {
                memberAdapter = new GroupSettingMemberAdapter(group.getGroupMemberList(), isManager);
            }
            mBinding.groupInfoLayout.chatGroupInfoRv.setAdapter(memberAdapter);
            BootInfo bootInfo = UserManager.getInstance().getBootInfo();
            // True only when boot info and its config both exist and the admin-only flag is not 1.
            // A missing config therefore hides the count from role-0 users.
            boolean showMemberCount = bootInfo != null && bootInfo.getConfigInfo() != null &&
                    bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() != 1;
            String memberCount = "";
            // When the flag is "true" the count is always shown as parentheses, e.g. 35 members
            // gives "(35)". Otherwise a role-0 user with showMemberCount false gets an empty
            // label, while roles 1 and 2 always get the formatted string.
            if ("true".equals(UserManager.getInstance().getShowGroupMemberCount())) {
                memberCount = "(" + group.getMemberCount() + ")";
            } else {
                if (showMemberCount || group.getUserGroupRole() == 2 || group.getUserGroupRole() == 1) {
                    memberCount = getResources().getString(R.string.group_count, group.getMemberCount() + "");
                }
            }
            mBinding.groupInfoLayout.chatGroupCount.setText(memberCount);

            // The listener reads the group field at click time, so it uses whatever entity the
            // latest refresh stored.
            memberAdapter.setListener(new GroupSettingMemberAdapter.OnMemberActionListener() {
                @Override
                public void onRemoveMember() {
                    Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactRemoveActivity");
                    intent.putExtra("mChatId", chatId);
                    intent.putExtra("isGroupChat", true);
                    intent.putExtra("mGroupRole", group == null ? 0 : group.getUserGroupRole());
                    startActivity(intent);
                }

                @Override
                public void onAddMember() {
                    // Verification applies only to users outside roles 1 and 2 in a group that
                    // requires it. For example, role 0 with isNeedVerify true gives true, while
                    // role 1 in the same group gives false.
                    boolean needVerify = group != null && group.isNeedVerify() && group.getUserGroupRole() != 2 && group.getUserGroupRole() != 1;
                    Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactInviteNewActivity");
                    intent.putExtra("mChatId", chatId);
                    intent.putExtra("needVerify", needVerify);
                    intent.putExtra("isGroupAdd", true);
                    intent.putExtra("isGroupChat", true);
                    startActivity(intent);
                }

            });
            // The QR row and its divider line are always shown or hidden together.
            if (group.isShowQrCode()) {
                visible(mBinding.groupInfoQrCodeLayout);
                visible(mBinding.viewLine);
            } else {
                gone(mBinding.groupInfoQrCodeLayout);
                gone(mBinding.viewLine);
            }
        } else {
            // With no group loaded, every manager-only entry point is disabled or hidden.
            mBinding.groupInfoLayout.groupNameLayout.setEnabled(false);
            mBinding.groupChatManagerLayout.setVisibility(View.GONE);
            mBinding.groupInfoLayout.chatManageRightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after the views exist. The switch listeners bound here are the ones refreshGroupView
     * later detaches and re-attaches.
     */
    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.chatGroupNoticeLayout.chatGroupNoticeLayout, this::onNoticeClick);
        click(mBinding.groupInfoLayout.groupNameLayout, this::onGroupNameClick);
        click(mBinding.groupInfoQrCodeLayout, this::onQrCodeClick);
        click(mBinding.groupInfoLayout.groupMemberLayout, this::onMemberClick);
        click(mBinding.groupSettingSearchHistory, this::onSearchHistoryClick);
        click(mBinding.groupChatManagerNickLayout, this::onNickClick);
        click(mBinding.groupChatManagerLayout, this::onManageClick);
        click(mBinding.groupDeleteHistoryTv, this::onDeleteHistoryClick);
        click(mBinding.groupComplaintTv, this::onComplaintClick);
        click(mBinding.groupQuitTv, this::onQuitClick);
        click(mBinding.groupRobotLayout, this::onRobotClick);
        bindUpSwitch();
        bindNoPromptSwitch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads, and only for request codes 102 and 107; other codes fall
        // through with no effect.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                loadGroupInfo();
            } else if (requestCode == 107) {
                loadGroupInfo();
            }
        }
    }

    /**
     * Every exit, whether back button, system back or finish() from code, returns RESULT_OK with
     * the current clearHistory flag.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("isClearHistory", clearHistory);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void onNickClick(View view) {
        // Falls back to an empty nickname while the group has not loaded.
        String nickName = group != null ? group.getNicknameInGroup() : "";
        GroupNickActivity.start(this, chatId, nickName, false);
    }

    private void onMemberClick(View v) {
        // Does nothing until a group exists. The list opens when the privacy setting is "true",
        // the group is not private, or the user's role is non-zero, so a role-0 user in a private
        // group with privacy off gets no response.
        if (group == null) return;
        int groupRole = group.getUserGroupRole();
        if ("true".equals(UserManager.getInstance().getEnablePrivacy())
                || !group.isPrivateChat()
                || (groupRole != 0)) {
            Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.GroupContactActivity");
            intent.putExtra("mChatId", chatId);
            intent.putExtra("isHideContactDetail", false);
            intent.putExtra("isOpenActive", group.isActiveEnabled());
            startActivity(intent);
        }
    }

    private void onGroupNameClick(View view) {
        // Loaded group values take precedence; the launch extras are used only while group is
        // null.
        String groupAvatar = avatar;
        String groupName = this.groupName;
        if (group != null) {
            groupAvatar = group.getGroupAvatar();
            groupName = group.getGroupName();
        }
        GroupInfoActivity.start(this, chatId, groupName, groupAvatar);
    }

    private void onQrCodeClick(View view) {
        // Uses only the launch extras, so a rename made later is not reflected here.
        QrCodeActivity.start(this, chatId, groupName, avatar);
    }

    private void onNoticeClick(View view) {
        GroupNoticeListActivity.start(this, chatId, group == null ? 0 : group.getUserGroupRole());
    }

    private void onSearchHistoryClick(View view) {
        // With no group loaded, the last flag defaults to true.
        ChatHistoryActivity.startWithOptions(this, chatId, avatar, true, false, group == null || group.getCloseSearchUser());
    }

    private void onManageClick(View view) {
        boolean allShut = group != null ? group.isAllShut() : false;
        // A null group sends role 0 and false for every boolean option.
        GroupChatManageActivity.launch(this, chatId, group == null ? 0 : group.getUserGroupRole(), allShut, group != null && group.isPrivateChat(), group != null && group.isNeedVerify(), group != null && group.isNetCall(), group != null && group.isMessageInform(), group != null && group.getIsShowHistory(), group != null && group.isShowQrCode(), group != null && group.isActiveEnabled());
    }

    private void onDeleteHistoryClick(View view) {
        CustomPopup customPopup = new CustomPopup(this, getResources().getString(R.string.chat_manage_delete_history), getResources().getString(R.string.chat_manage_delete_history_message));
        new DialogBuilder.Builder(this).setCancelable(false).setCustomPopup(customPopup).show();
        // Confirming starts clearHistory; the dialog is built non-cancelable, so it closes only
        // through its own buttons.
        customPopup.setOnConfirmClickListener(this::clearHistory);
    }

    private void onComplaintClick(View view) {
        ComplainActivity.start(this, chatId, "1");
    }

    private void onQuitClick(View view) {
        // Role 2 gets a different popup whose confirm opens the member picker instead of quitting.
        // Every other role, and a null group, gets the normal quit confirmation.
        if (group != null && group.getUserGroupRole() == 2) {
            showMasterQuitPopup();
        } else {
            showMemberQuitPopup();
        }
    }

    public final void showMemberQuitPopup() {
        CustomPopup customPopup = new CustomPopup(this, getResources().getString(R.string.group_manager_quit_chat), getResources().getString(R.string.group_setting_quit_pop_message_member));
        new DialogBuilder.Builder(this).setCancelable(false).setCustomPopup(customPopup).show();
        customPopup.setOnConfirmClickListener(this::quitGroup);
    }

    public final void showMasterQuitPopup() {
        CustomRightBluePopup customPopup = new CustomRightBluePopup(this,
                getResources().getString(R.string.group_setting_quit_pop_message_master_confirm),
                getResources().getString(R.string.group_setting_quit_pop_message_master_title),
                getResources().getString(R.string.group_setting_quit_pop_message_master_content));
        new DialogBuilder.Builder(this).setCancelable(false).setCustomPopup(customPopup).show();
        customPopup.setOnConfirmClickListener(this::openGroupMemberPicker);
    }

    private void onRobotClick(View view) {
        GroupRobotListActivity.launch(this, this.chatId);
    }

    /**
     * Launches the contact screen with operateType 1. This screen performs no quit itself on this
     * path.
     */
    private void openGroupMemberPicker() {
        Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("operateType", 1);
        startActivity(intent);
    }

    private void onBackClick(View v) {
        this.finish();
    }

    private void onChatUpFileUpdated(Object o) {
        mBinding.groupDeleteHistoryTv.setVisibility("false".equals(UserManager.getInstance().getShowDeleteHistory()) ? View.GONE : View.VISIBLE);
    }

    private void clearHistory() {
        // clearHistory is overwritten on each result, so a failure after an earlier success resets
        // it to false and finish then reports false.
        AppSession.getInstance().clearChatHistory(chatId, 1, new ChatOperations.ResultListener() {
            @Override
            public void onResult(boolean success) {
                ToastUtils.show(success ? getString(R.string.chat_manage_clear_success) : getString(R.string.chat_manage_clear_failure));
                clearHistory = success;
            }
        });
    }

    private void quitGroup() {
        // On success the local conversation is removed and the main screen is started. This
        // activity does not call finish here, so the caller never receives the result from finish.
        AppSession.getInstance().quitGroup(chatId, new OperationCallback() {
            @Override
            public void onSuccess() {
                // 删除会话
                AppSession.getInstance().removeConversation(chatId);
                // 退群成功跳转到主页面
                Intent intent = ActivityRouter.createIntent("com.pelsavia.im.activity.MainActivity");
                startActivity(intent);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
            }
        });
    }

    /**
     * Detaching before any programmatic setChecked keeps the change from being sent as a user
     * edit.
     */
    public final void clearUpSwitchListener() {
        mBinding.groupSettingUpSwitch.setOnCheckedChangeListener(null);
    }

    public final void bindUpSwitch() {
        mBinding.groupSettingUpSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                updateGroupTop(isChecked);
            }
        });
    }

    /**
     * The loading dialog is shown before the request and hidden in both callbacks. On success, the
     * cached conversation, if present, is re-announced so other views pick up the new pin state; a
     * null entity is skipped.
     */
    public final void updateGroupTop(boolean top) {
        showLoadingDialog("");
        AppSession.getInstance().updateGroupTop(chatId, top, new OperationCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
                ConversationEntity entity = ConversationManager.getInstance().getConversation(chatId);
                if (null != entity) {
                    ConversationNotifier.notifyChanged(entity);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
                // Detach, revert to the opposite of the requested value, then re-attach, so the
                // rollback itself does not start a second request.
                clearUpSwitchListener();
                // 失败的话需要还原回去
                mBinding.groupSettingUpSwitch.setChecked(!top);
                bindUpSwitch();
            }
        });
    }

    public final void clearNoPromptListener() {
        mBinding.groupChatManagerNoPromt.setOnCheckedChangeListener(null);
    }

    public final void bindNoPromptSwitch() {
        mBinding.groupChatManagerNoPromt.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                updateNoPromptSetting(isChecked);
            }
        });
    }

    /**
     * Same request and rollback pattern as updateGroupTop, but success only hides the dialog and
     * notifies no conversation.
     */
    public final void updateNoPromptSetting(boolean noPrompt) {
        showLoadingDialog("");
        AppSession.getInstance().updateNoPrompt(chatId, noPrompt, new OperationCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
            }

            @Override
            public void onFail(int code, String msg) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
                clearNoPromptListener();
                // 失败的话需要还原回去
                mBinding.groupChatManagerNoPromt.setChecked(!noPrompt);
                bindNoPromptSwitch();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release runs after the base class teardown, once this screen is gone.
        AppSession.getInstance().release();
    }
}
