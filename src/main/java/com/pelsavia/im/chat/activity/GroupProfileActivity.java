/*
 * Shows a group's public profile to someone who is not yet a member, from the QR-resolved group
 * data passed in the "groupInfo" extra. It reuses the group settings layout and hides the
 * member-only sections. initView fills in the name, avatar, member count and member avatars. The
 * join button calls joinOrRequest, which either asks for a reason first or joins straight away. On
 * success the screen closes, then either shows a wait-for-approval toast or opens the group chat.
 */
package com.pelsavia.im.chat.activity;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.JoinGroupApi;
import com.pelsavia.base.http.api.QrCodeResolverApi;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.view.custom.CustomInputPopup;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupSettingMemberAdapter;
import com.pelsavia.im.chat.databinding.ActivityGroupChatSettingBinding;
import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogBuilder;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ImageLoader;
import unnamed.RequestHolder;
import unnamed.ToastHelper;
import unnamed.UserManager;

public class GroupProfileActivity extends BaseActivity<ActivityGroupChatSettingBinding> {
    /**
     * Must be present in the intent, because initView reads its group info without checking for
     * null.
     */
    public QrCodeResolverApi.GroupData groupData;
    public String groupName;
    public String groupAvatar;
    public String inviteUid;
    public GroupSettingMemberAdapter memberAdapter;

    @Override
    public void initView() {
        setTitle(getString(R.string.group_chat_manage_setting_title));
        Intent intent = getIntent();
        groupData = (QrCodeResolverApi.GroupData) intent.getSerializableExtra("groupInfo");
        groupName = groupData.getGroupInfo().getgName();
        groupAvatar = groupData.getGroupInfo().getAvatar();
        mBinding.groupInfoLayout.groupSettingNameTv.setText(groupName);
        ImageLoader.getInstance().load(groupAvatar).circleCrop(true).placeholder(R.mipmap.default_avatar)
                .into(mBinding.groupInfoLayout.groupSettingAvatar);

        // A horizontal layout with scrolling turned off, so the member avatar row stays fixed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mBinding.groupInfoLayout.chatGroupInfoRv.setLayoutManager(linearLayoutManager);

        // Hides the sections that only make sense for a member: notices, management, history, quit
        // and the robot entry.
        mBinding.chatGroupNoticeLayout.chatGroupNoticeLayout.setVisibility(View.GONE);
        mBinding.qrNoticeLl.setVisibility(View.GONE);
        mBinding.groupChatManagerLayout.setVisibility(View.GONE);
        mBinding.groupSettingSearchHistory.setVisibility(View.GONE);
        mBinding.groupChatManagerNickLayout.setVisibility(View.GONE);
        mBinding.groupDeleteHistoryTv.setVisibility(View.GONE);
        mBinding.groupQuitTv.setVisibility(View.GONE);
        mBinding.noPromtBottomDivider.setVisibility(View.GONE);
        mBinding.searchBottomDivider.setVisibility(View.GONE);
        mBinding.groupChatManagerUpTop.setBackgroundResource(R.drawable.selector_top_round_corner_12_white);
        mBinding.groupChatManagerNoPromtLayout.setBackgroundResource(R.drawable.selector_bottom_round_corner_12_white);
        
        // The join button is shown only on this screen.
        mBinding.joinGroupTv.setVisibility(View.VISIBLE);

        mBinding.groupInfoLayout.chatManageInfoQrCode.setVisibility(View.GONE);
        mBinding.groupInfoLayout.chatManageRightArrow.setVisibility(View.GONE);
        mBinding.groupInfoLayout.groupNameLayout
                .setBackgroundResource(R.drawable.shape_top_round_corner_12_white_normal);
        mBinding.groupRobotLayout.setVisibility(View.GONE);
        mBinding.groupChatManagerUpTop.setVisibility(View.GONE);
        mBinding.groupChatManagerNoPromtLayout.setVisibility(View.GONE);

        // 群人数
        if ("true".equals(UserManager.getInstance().getAdminFlag())) {
            mBinding.groupInfoLayout.chatGroupCount
                    .setText(getResources().getString(R.string.group_count, "" + groupData.getGroupInfo().getGroupMemberCount()));
        } else {
            if (groupData == null || !"1".equals(groupData.getShowGroupCountOfAdm())) {
                mBinding.groupInfoLayout.chatGroupCount
                        .setText(getResources().getString(R.string.group_count, "" + groupData.getGroupInfo().getGroupMemberCount()));
            }
        }
        // The user who shared the group is sent as the inviter when joining.
        inviteUid = groupData.getShareUserUid();

        // Converts the resolved member beans into GroupMember objects for the adapter; a null list
        // leaves the row empty.
        List<GroupMember> memberList = new ArrayList<>();
        if (groupData.getGroupMemberList() != null) {
            for (QrCodeResolverApi.GroupData.GroupMemberListBean item : groupData.getGroupMemberList()) {
                GroupMember member = new GroupMember();
                member.setUserUid(item.getUserUid());
                member.setUserAvatar(item.getUserAvatarFileName());
                member.setUserNickname(item.getNickName());
                memberList.add(member);
            }
        }
        memberAdapter = new GroupSettingMemberAdapter(memberList, false, false);
        mBinding.groupInfoLayout.chatGroupInfoRv.setAdapter(memberAdapter);
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.joinGroupTv, this::onJoinClick);
    }

    private void onJoinClick(View v) {
        joinOrRequest();
    }

    public final void joinOrRequest() {
        // An isNeedVerify value of 1 first asks for a reason; any other value joins at once with
        // an empty reason.
        if (groupData.getGroupInfo().getIsNeedVerify() == 1) {
            showJoinReasonPopup();
        } else {
            joinGroup("");
        }
    }

    public final void joinGroup(String reason) {
        UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();

        JoinGroupApi api = new JoinGroupApi();
        api.setGroupId(groupData.getGroupInfo().getGid());
        // If no user info is cached, an empty uid is sent.
        api.setUserUid(userInfo == null ? "" : userInfo.getUserUid());
        api.setInviteUserId(inviteUid);
        // The mute and pin switches are read as 1 or 0 from their current checked state.
        api.setAdviceStatus(mBinding.groupChatManagerNoPromt.isChecked() ? 1 : 0);
        api.setTopStatus(mBinding.groupSettingUpSwitch.isChecked() ? 1 : 0);
        api.setApplyDesc(reason);

        HttpManager.postAsync(this, api, new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                // The screen closes first. The same isNeedVerify value then chooses between the
                // waiting toast and opening the group chat.
                finish();
                if (groupData.getGroupInfo().getIsNeedVerify() == 1) {
                    // 需要审核的群提示等待审核
                    ToastHelper.show(R.string.group_join_waiting_agree_tip);
                } else {
                    GroupChatActivity.startGroupChat(GroupProfileActivity.this,
                            groupData.getGroupInfo().getGid(), groupName, groupAvatar);
                }
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
            }
        });
    }

    public final void showJoinReasonPopup() {
        CustomInputPopup reasonPopup = new CustomInputPopup(this,
                getString(R.string.invite_to_group_tip), getString(R.string.cancel),
                getString(R.string.send), getString(R.string.invite_to_group_reason_tip));

        new DialogBuilder.Builder(this).setCustomPopup(reasonPopup).show();

        // Confirming sends the typed text as the join request's apply description.
        reasonPopup.setOnConfirmClickListener(new CustomInputPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(String content) {
                joinGroup(content);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void onBackClick(View v) {
        finish();
    }
}
