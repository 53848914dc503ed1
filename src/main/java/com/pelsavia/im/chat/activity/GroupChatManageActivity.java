/*
 * Lets a group member view and change a group's settings. Each switch starts from an intent extra,
 * and flipping it sends the new value at once, to AppSession or, for join verification, as an HTTP
 * request. On failure a switch is set back with its listener detached and then reattached, so the
 * rollback sends no second request. A list of muted members is loaded into a RecyclerView; it can
 * be extended through a contact picker, and single entries can be unmuted. On back, the switches
 * are compared with their starting values, and RESULT_OK is returned if any differ.
 */
package com.pelsavia.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.racing.models.BootInfo;
import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.base.view.custom.button.SwitchButton;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.SingleForbidAdapter;
import com.pelsavia.im.chat.api.JoinGroupVerifyApi;
import com.pelsavia.im.chat.databinding.ActivityGroupChatManagerBinding;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.ActivityRouter;
import unnamed.AppSession;
import unnamed.DialogBuilder;
import unnamed.ErrorMapper;
import unnamed.GroupAllShutCallback;
import unnamed.GroupForbidListCallback;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RemoveCallback;
import unnamed.RequestHolder;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class GroupChatManageActivity extends BaseActivity<ActivityGroupChatManagerBinding> {

    /**
     * UID of the logged-in user, sent with the join-verification request.
     */
    public String         currentUserUid;
    public String         groupId;
    /**
     * Only the value 2 reveals the quit link and the manager entry; the role is also passed on to
     * the contact picker and the set-manager screen.
     */
    public int            groupRole;
    /**
     * Starting switch values as passed in the launch extras; onHandleOnBackPressed compares the
     * switches against them, and none is updated after a change succeeds.
     */
    public boolean        isAllForbid;
    public boolean        isPrivateChat;
    public boolean        isNeedVerify;
    public boolean        isNetCall;
    public boolean        isServerMsgNotify;
    public boolean        isShowHistory;
    /**
     * Stored as received, but the QR switch is set to its negation, so a checked switch means this
     * flag was false.
     */
    public boolean        isShowQrCode;
    public boolean        isActiveEnabled;
    /**
     * Backs the muted-member list; its data also feeds getForbidUserUids.
     */
    public SingleForbidAdapter singleForbidAdapter;

    /**
     * Starts this screen for a result with request code 107; the group id travels under the key
     * chatId, which initView reads back.
     */
    public static void launch(Activity activity, String groupId, int groupRole, boolean isAllForbid, boolean isPrivate, boolean isNeedVerify, boolean isNetCall, boolean isServerMsgNotify, boolean isShowHistory, boolean isShowQrCode, boolean isActiveEnabled) {
        Intent intent = new Intent(activity, GroupChatManageActivity.class);
        intent.putExtra("chatId", groupId);
        intent.putExtra("groupRole", groupRole);
        intent.putExtra("isAllForbid", isAllForbid);
        intent.putExtra("isPrivateChat", isPrivate);
        intent.putExtra("isNeedVerify", isNeedVerify);
        intent.putExtra("isNetCall", isNetCall);
        intent.putExtra("isServerMsgNotify", isServerMsgNotify);
        intent.putExtra("isShowHistory", isShowHistory);
        intent.putExtra("isShowQrCode", isShowQrCode);
        intent.putExtra("isActiveEnabled", isActiveEnabled);
        activity.startActivityForResult(intent, 107);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_manager_title));
        groupId = getIntent().getStringExtra("chatId");
        // Missing extras fall back to defaults: role 0 and false for most flags, but true for
        // server message notify and group active.
        groupRole = getIntent().getIntExtra("groupRole", 0);
        isAllForbid = getIntent().getBooleanExtra("isAllForbid", false);
        isPrivateChat = getIntent().getBooleanExtra("isPrivateChat", false);
        isNeedVerify = getIntent().getBooleanExtra("isNeedVerify", false);
        isNetCall = getIntent().getBooleanExtra("isNetCall", false);
        isShowHistory = getIntent().getBooleanExtra("isShowHistory", false);
        isServerMsgNotify = getIntent().getBooleanExtra("isServerMsgNotify", true);
        isActiveEnabled = getIntent().getBooleanExtra("isActiveEnabled", true);
        isShowQrCode = getIntent().getBooleanExtra("isShowQrCode", false);
        // Any role other than 2 hides both the quit link and the manager entry.
        if (groupRole == 2) {
            mBinding.groupQuitTv.setVisibility(View.VISIBLE);
            mBinding.groupChatManagerLayout.setVisibility(View.VISIBLE);
        } else {
            mBinding.groupQuitTv.setVisibility(View.GONE);
            mBinding.groupChatManagerLayout.setVisibility(View.GONE);
        }
        // The apply list button follows the verification flag; updateInviteVerify changes it again
        // after a change the server accepts.
        mBinding.btInviteApplyList.setVisibility(isNeedVerify ? View.VISIBLE : View.GONE);
        mBinding.sbInviteConfirm.setChecked(isNeedVerify);

        // Assumes a logged-in user; getLoginModel() is dereferenced without a null check.
        currentUserUid = UserManager.getInstance().getLoginModel().getUserUID();

        // Each row's remove action goes to onForbidRemoveClick, which unmutes that one member.
        singleForbidAdapter = new SingleForbidAdapter(this, R.layout.item_single_forbid, this::onForbidRemoveClick);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.singleForbidRv.setLayoutManager(linearLayoutManager);
        mBinding.singleForbidRv.setAdapter(singleForbidAdapter);
        // The muted list stays hidden until loadForbidList reports at least one entry.
        mBinding.groupForbidRv.setVisibility(View.GONE);
        // Listeners are only attached in onEvent and after loadAllShutState returns, so these
        // setChecked calls send no request as long as initView runs before onEvent.
        mBinding.groupChatManagerAllShut.setChecked(isAllForbid);
        mBinding.sbPrivateChat.setChecked(isPrivateChat);
        mBinding.sbNetCall.setChecked(isNetCall);
        mBinding.sbNewMemberSeeHis.setChecked(isShowHistory);
        mBinding.sbServerMsgNotify.setChecked(isServerMsgNotify);
        // Set to the negation, so a false extra yields a checked switch.
        mBinding.sbShowQrCode.setChecked(!isShowQrCode);
        mBinding.sbServerGroupActive.setChecked(isActiveEnabled);
        // The server's all-shut value replaces the one from the extra when it arrives.
        loadAllShutState();

        loadForbidList();
        //从配置信息中判读是否开启 音视频
        boolean isSupportAudioVideoCall = false;
        BootInfo bootInfo = UserManager.getInstance().getBootInfo();
        if (bootInfo != null && bootInfo.getConfigInfo() != null) {
            int enableAudioAndVideoCalls = bootInfo.getConfigInfo().getEnableAudioAndVideoCalls();
            if (enableAudioAndVideoCalls == 1) {
                isSupportAudioVideoCall = true;
            }
        } else {
            isSupportAudioVideoCall = true;
        }
        mBinding.groupChatManagerNetCall.setVisibility(isSupportAudioVideoCall ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载全员禁言状态
     */
    public final void loadAllShutState() {
        AppSession.getInstance().loadGroupAllShut(groupId, new GroupAllShutCallback() {
            @Override
            public void onFail(int code, String desc) {
                // Failure only shows the mapped error and leaves the switch at the value from the
                // extra.
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, desc));
            }

            @Override
            public void onResult(boolean isAllShut, boolean isServiceChatAllShut, long groupServiceChatTime, long serviceChatTime) {
                // The server value is set with the listener removed, and the listener is
                // reattached on a Handler 500 ms later, so this programmatic change does not call
                // setAllShut.
                unbindAllShutListener();
                mBinding.groupChatManagerAllShut.setChecked(isAllShut);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindAllShutListener();
                    }
                }, 500);
            }
        });
    }

    /**
     * 根据禁言名单 展示禁言文本
     */
    public final void loadForbidList() {
        AppSession.getInstance().loadForbidList(groupId, new GroupForbidListCallback() {
            @Override
            public void onFail(int code, String desc) {
            }

            @Override
            public void onResult(ArrayList<GroupEntity.GroupMemberForbidDTO> dataList) {
                // A non-empty list shows the RecyclerView and gives the single-shut row a plain
                // background; an empty list hides it and gives the row rounded bottom corners.
                if (dataList.size() > 0) {
                    mBinding.groupForbidRv.setVisibility(View.VISIBLE);
                    mBinding.groupChatManagerSingleShut.setBackgroundResource(R.drawable.selector_rectangle_white);
                } else {
                    mBinding.groupForbidRv.setVisibility(View.GONE);
                    mBinding.groupChatManagerSingleShut.setBackgroundResource(R.drawable.selector_bottom_round_corner_12_white);
                }
                // The adapter takes the new list and redraws all rows.
                singleForbidAdapter.setList(dataList);
                singleForbidAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Collects the muted UIDs in adapter order so the contact picker can mark them as already
     * selected; returns an empty list if the adapter or its data is null.
     */
    public final ArrayList<String> getForbidUserUids() {
        ArrayList<String> userUids = new ArrayList<>();
        if (singleForbidAdapter != null && singleForbidAdapter.getData() != null) {
            for (GroupEntity.GroupMemberForbidDTO item : singleForbidAdapter.getData()) {
                userUids.add(item.getForbidUserUid());
            }
        }
        return userUids;
    }

    private void onForbidRemoveClick(GroupEntity.GroupMemberForbidDTO forbidDTO) {
        removeForbidMember(forbidDTO);
    }

    @Override
    public void onEvent() {
        // Clicks open other screens or the quit dialog; every switch then gets its listener, so
        // only changes made after this point send requests.
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.btInviteApplyList, this::openApplyList);
        click(mBinding.groupChatManagerSingleShut, this::openGroupContactSelect);
        click(mBinding.groupChatManagerLayout, this::openGroupManager);
        click(mBinding.groupRobotLayout, this::openRobotList);
        click(mBinding.groupQuitTv, this::onQuitClick);
        bindAllShutListener();
        bindPrivateChatListener();
        bindInviteConfirmListener();
        bindNetCallListener();
        bindServerMsgNotifyListener();
        bindNewMemberSeeHisListener();
        bindShowQrCodeListener();
        bindServerGroupActiveListener();
    }

    private void openRobotList(View view) {
        GroupRobotListActivity.launch(this, groupId);
    }

    private void onQuitClick(View view) {
        // The dialog is not cancelable, and only its confirm action, wired below, calls quitGroup.
        CustomPopup customPopup = new CustomPopup(this, getResources().getString(R.string.group_manager_quit_pop_title), getResources().getString(R.string.group_manager_quit_pop_message));
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
        builder.setCancelable(false).setCustomPopup(customPopup).show();
        customPopup.setOnConfirmClickListener(() -> quitGroup());
    }

    private void quitGroup() {
        // QuitGroupCallback reads groupId from this activity to drop the local group after
        // success.
        AppSession.getInstance().quitGroup(groupId, new QuitGroupCallback(this));
    }

    private void onBackClick(View view) {
        // Routes the back arrow through the back dispatcher, the same path the system back action
        // takes.
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Returns false when every switch still matches its starting value; otherwise sets RESULT_OK
     * and finishes. For example, flipping net call from false to true makes sbNetCall differ from
     * isNetCall, so the result is RESULT_OK, while a flip rolled back after failure counts as no
     * change.
     */
    @Override
    public boolean onHandleOnBackPressed() {
        // the QR code switch shows the inverse of isShowQrCode
        if (mBinding.groupChatManagerAllShut.isChecked() == isAllForbid &&
                mBinding.sbPrivateChat.isChecked() == isPrivateChat &&
                mBinding.sbInviteConfirm.isChecked() == isNeedVerify &&
                mBinding.sbNetCall.isChecked() == isNetCall &&
                mBinding.sbNewMemberSeeHis.isChecked() == isShowHistory &&
                mBinding.sbServerMsgNotify.isChecked() == isServerMsgNotify &&
                mBinding.sbServerGroupActive.isChecked() == isActiveEnabled &&
                mBinding.sbShowQrCode.isChecked() != isShowQrCode) {
            return false;
        } else {
            // The result carries no data, only the fact that a setting changed.
            setResult(RESULT_OK);
            finish();
            return true;
        }
    }

    /**
     * 服务器群活跃
     * 打开服务器群活跃
     */
    public final void bindServerGroupActiveListener() {
        // Each flip sends the new value at once behind a loading dialog, and
        // ServerGroupActiveCallback undoes the flip on failure.
        mBinding.sbServerGroupActive.setOnCheckedChangeListener(this::updateServerGroupActive);
    }

    private void updateServerGroupActive(SwitchButton switchButton, boolean isChecked) {
        showLoadingDialog("");
        // The callback captures isChecked so a failure can restore its negation.
        AppSession.getInstance().setServerGroupActive(groupId, isChecked, new ServerGroupActiveCallback(this,isChecked));
    }

    /**
     * Detached around programmatic setChecked calls so a rollback sends no request.
     */
    public final void unbindServerGroupActiveListener() {
        mBinding.sbServerGroupActive.setOnCheckedChangeListener(null);
    }

    /**
     * 新成员是否可见历史消息
     */
    public final void bindNewMemberSeeHisListener() {
        // Works like the group active switch, with NewMemberSeeHisCallback restoring the old state
        // on failure.
        mBinding.sbNewMemberSeeHis.setOnCheckedChangeListener(this::updateNewMemberSeeHis);
    }

    private void updateNewMemberSeeHis(SwitchButton switchButton, boolean isChecked) {
        showLoadingDialog("");
        AppSession.getInstance().setNewMemberSeeHis(groupId, isChecked, new NewMemberSeeHisCallback(this,isChecked));
    }

    public final void unbindNewMemberSeeHisListener() {
        mBinding.sbNewMemberSeeHis.setOnCheckedChangeListener(null);
    }

    /**
     * 是否允许群成员显示群二维码
     */
    public final void bindShowQrCodeListener() {
        mBinding.sbShowQrCode.setOnCheckedChangeListener(this::updateShowQrCode);
    }

    private void updateShowQrCode(SwitchButton switchButton, boolean isChecked) {
        showLoadingDialog("");
        // The switch value is sent as is, so checked here means the inverse of the isShowQrCode
        // extra.
        AppSession.getInstance().setShowQrCode(groupId, isChecked, new ShowQrCodeCallback(this,isChecked));
    }

    public final void unbindShowQrCodeListener() {
        mBinding.sbShowQrCode.setOnCheckedChangeListener(null);
    }

    /**
     * 服务器消息推送
     */
    public final void bindServerMsgNotifyListener() {
        // On failure the switch is reverted to the negation of isChecked with its listener
        // detached, so the revert does not start a second request.
        mBinding.sbServerMsgNotify.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                showLoadingDialog("");
                AppSession.getInstance().setServerMsgNotify(groupId, isChecked, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(R.string.set_success);
                        hideDialog();
                    }

                    @Override
                    public void onFail(int code, String desc) {
                        hideDialog();
                        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, desc));
                        unbindServerMsgNotifyListener();
                        mBinding.sbServerMsgNotify.setChecked(!isChecked);
                        bindServerMsgNotifyListener();
                    }
                });
            }
        });
    }

    public final void unbindServerMsgNotifyListener() {
        mBinding.sbServerMsgNotify.setOnCheckedChangeListener(null);
    }

    /**
     * 是否开启通话
     */
    public final void bindNetCallListener() {
        // Same send-then-rollback pattern as the server message switch, for calls.
        mBinding.sbNetCall.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                showLoadingDialog("");
                AppSession.getInstance().setNetCall(groupId, isChecked, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(R.string.set_success);
                        hideDialog();
                    }

                    @Override
                    public void onFail(int code, String desc) {
                        hideDialog();
                        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, desc));
                        unbindNetCallListener();
                        mBinding.sbNetCall.setChecked(!isChecked);
                        bindNetCallListener();
                    }
                });
            }
        });
    }

    public final void unbindNetCallListener() {
        mBinding.sbNetCall.setOnCheckedChangeListener(null);
    }

    /**
     * 是否开启隐私聊天
     */
    public final void bindPrivateChatListener() {
        // Same send-then-rollback pattern, for private chat.
        mBinding.sbPrivateChat.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                showLoadingDialog("");
                AppSession.getInstance().setPrivateChat(groupId, isChecked, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(R.string.set_success);
                        hideDialog();
                    }

                    @Override
                    public void onFail(int code, String desc) {
                        hideDialog();
                        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, desc));
                        unbindPrivateChatListener();
                        mBinding.sbPrivateChat.setChecked(!isChecked);
                        bindPrivateChatListener();
                    }
                });
            }
        });
    }

    public final void unbindPrivateChatListener() {
        mBinding.sbPrivateChat.setOnCheckedChangeListener(null);
    }

    /**
     * 是否需要验证
     */
    public final void bindInviteConfirmListener() {
        mBinding.sbInviteConfirm.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Delegates to updateInviteVerify, which uses an HTTP request instead of
                // AppSession and shows no loading dialog.
                updateInviteVerify(isChecked);
            }
        });
    }

    public final void unbindInviteConfirmListener() {
        mBinding.sbInviteConfirm.setOnCheckedChangeListener(null);
    }

    /**
     * Success requires data equal to true; null or false is routed into onFail, which shows
     * set_fail and flips the switch back to the negation of status. For example, turning
     * verification on and getting false back leaves the switch off and the apply button unchanged.
     */
    public final void updateInviteVerify(boolean status) {
        HttpManager.postAsync(
                this,
                new JoinGroupVerifyApi().setGroupId(groupId).setUserUid(currentUserUid).setStatus(status),
                new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        if (result.getData() != null && result.getData()) {
                            // The apply list button is only updated once the server accepts the
                            // change.
                            mBinding.btInviteApplyList.setVisibility(status ? View.VISIBLE : View.GONE);
                            ToastUtils.show(R.string.set_success);
                        } else {
                            onFail(new IllegalArgumentException(getString(R.string.set_fail)));
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show(R.string.set_fail);
                        unbindInviteConfirmListener();
                        mBinding.sbInviteConfirm.setChecked(!status);
                        bindInviteConfirmListener();
                    }
                }
        );
    }


    public final void unbindAllShutListener() {
        mBinding.groupChatManagerAllShut.setOnCheckedChangeListener(null);
    }

    private void openGroupContactSelect(View v) {
        // Opens the contact picker from a class-name string with operateType 3 and the currently
        // muted UIDs; a RESULT_OK return under code 103 reloads the list.
        Intent contactIntent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.GroupContactActivity");
        contactIntent.putExtra("mChatId", groupId);
        contactIntent.putExtra("operateType", 3);
        contactIntent.putExtra("groupRole", groupRole);
        contactIntent.putExtra("alreadySelectIds", getForbidUserUids());
        startActivityForResult(contactIntent, 103);
    }

    private void openApplyList(View v) {
        GroupApplyListActivity.launch(this, groupId);
    }

    private void openGroupManager(View v) {
        GroupSetManagerActivity.start(this, groupId, groupRole);
    }

    public final void bindAllShutListener() {
        // Same send-then-rollback pattern, for muting all members; loadAllShutState also
        // reattaches this listener after setting the server value.
        mBinding.groupChatManagerAllShut.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                showLoadingDialog("");
                AppSession.getInstance().setAllShut(groupId, isChecked, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(R.string.set_success);
                        hideDialog();
                    }

                    @Override
                    public void onFail(int code, String desc) {
                        hideDialog();
                        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, desc));
                        unbindAllShutListener();
                        mBinding.groupChatManagerAllShut.setChecked(!isChecked);
                        bindAllShutListener();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 103, the contact picker, triggers a reload.
        if (resultCode == RESULT_OK) {
            if (requestCode == 103) {
                loadForbidList();
            }
        }
    }

    /**
     * 取消禁言
     */
    public final void removeForbidMember(GroupEntity.GroupMemberForbidDTO forbidDTO) {
        // Does nothing for a null entry or an empty UID; otherwise sends a one-element list and,
        // on success, reloads the whole list instead of removing the row locally.
        if (forbidDTO != null && !TextUtils.isEmpty(forbidDTO.getForbidUserUid())) {
            ArrayList<String> forbidIds = new ArrayList<>();
            forbidIds.add(forbidDTO.getForbidUserUid());
            showLoadingDialog("");
            AppSession.getInstance().removeForbidMembers(groupId, 0, 0, forbidIds, new RemoveCallback() {
                @Override
                public void onSuccess() {
                    // Reloading replaces the adapter data, so the removed row and the row
                    // background update together.
                    GroupChatManageActivity.this.loadForbidList();
                    hideDialog();
                }

                @Override
                public void onFail(int code, String desc) {
                    hideDialog();
                    ToastUtils.show(ErrorMapper.getInstance().getMessage(code, desc));
                }
            });

        }
    }

}
