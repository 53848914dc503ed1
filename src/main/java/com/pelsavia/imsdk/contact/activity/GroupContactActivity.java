/*
 * Loads the group's members from the session and filters them through candidates for the chosen
 * operateType; a checkbox is shown only in the two multi-select modes. A tap goes through
 * onMemberClick. In owner-transfer mode it asks for confirmation and then sends the transfer. In
 * the admin and mute modes it toggles the uid in checked. With no mode it opens
 * ContactDetailActivity. Every request uses a done callback, which hides the loading dialog and
 * finishes only on success.
 */
package com.pelsavia.imsdk.contact.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.databinding.ActivityGroupContactBinding;
import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.AppSession;
import unnamed.DialogBuilder;
import unnamed.ErrorMapper;
import unnamed.GroupMembersCallback;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

/**
 * A group's members ("mChatId"). With "operateType" 1 the one tapped becomes the owner; with 2 the
 * ones checked become admins; with 3 the ones checked are muted ("alreadySelectIds" come checked and
 * stay so). Each finishes with RESULT_OK once the server has the change. Otherwise a tap opens the
 * member's profile.
 */
public class GroupContactActivity extends BaseActivity<ActivityGroupContactBinding> {
    /**
     * These are the values of the operateType extra; any other value, including the default 0,
     * gives a plain list where a tap opens the member's profile.
     */
    public static final int TRANSFER_OWNER = 1;
    public static final int ADD_ADMINS = 2;
    public static final int MUTE = 3;

    public String chatId;
    public int operateType;
    public List<String> alreadySelectIds;
    public final List<String> checked = new ArrayList<>();
    public MemberAdapter adapter;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("mChatId");
        operateType = getIntent().getIntExtra("operateType", 0);
        ArrayList<String> already = getIntent().getStringArrayListExtra("alreadySelectIds");
        // alreadySelectIds is never null after this, so the contains checks in onMemberClick and
        // convert need no null test.
        alreadySelectIds = already == null ? new ArrayList<>() : already;
        setTitle(getString(operateType == TRANSFER_OWNER ? R.string.group_contact_transfer_title
                : operateType == ADD_ADMINS ? R.string.group_manager_add_admin
                : operateType == MUTE ? R.string.group_contact_mute : R.string.group_contact_members));
        // Only the multi-select modes get a Done button; owner transfer acts on a single tap
        // instead.
        if (operateType == ADD_ADMINS || operateType == MUTE) {
            showRightTv(true);
            setRightTvText(getString(R.string.group_contact_done));
        }
        adapter = new MemberAdapter();
        mBinding.memberRv.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> onMemberClick(adapter.getItem(position)));
    }

    @Override
    public void onEvent() {
        click(mTvRightSubTitle, v -> submit());
        AppSession.getInstance().getGroupMembers(chatId, new GroupMembersCallback() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                adapter.setList(candidates(members));
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message));
            }
        });
    }

    /** Who the operation can apply to: not me; admins only from plain members; mutes only below my role. */
    private List<GroupMember> candidates(List<GroupMember> members) {
        String me = AppSession.getInstance().getConfig().userUid;
        // myRole stays 0 when the user is not found in the list, and then mute mode lets only
        // members with a negative role through.
        int myRole = 0;
        for (GroupMember m : members) {
            if (m.userUid.equals(me)) {
                myRole = m.role;
            }
        }
        List<GroupMember> list = new ArrayList<>();
        for (GroupMember m : members) {
            // && binds tighter than ||, so mode 0 keeps everyone, the user included, while any
            // other mode drops the user and then applies that mode's own test. Example: with
            // myRole 2 in mute mode, a role 1 member fits and a role 2 member does not; in admin
            // mode only role 0 members fit.
            boolean fits = operateType == 0 || !m.userUid.equals(me)
                    && (operateType != ADD_ADMINS || m.role == 0)
                    && (operateType != MUTE || m.role < myRole);
            if (fits) {
                list.add(m);
            }
        }
        return list;
    }

    private void onMemberClick(GroupMember member) {
        if (operateType == TRANSFER_OWNER) {
            CustomPopup popup = new CustomPopup(this, getString(R.string.group_contact_transfer_title),
                    getString(R.string.group_contact_transfer_message, member.getRealShowName()));
            new DialogBuilder.Builder(this).setCancelable(false).setCustomPopup(popup).show();
            // The transfer request is sent only from the confirm listener, and its done callback
            // finishes the screen on success.
            popup.setOnConfirmClickListener(() -> AppSession.getInstance().transferGroupOwner(chatId, member.userUid, done()));
        } else if (operateType == ADD_ADMINS || operateType == MUTE) {
            // A uid in alreadySelectIds cannot be toggled: the && skips both remove and add. It
            // stays ticked, is never put in checked, and so stays out of the request that submit
            // sends.
            if (!alreadySelectIds.contains(member.userUid) && !checked.remove(member.userUid)) {
                checked.add(member.userUid);
            }
            adapter.notifyItemChanged(adapter.getItemPosition(member));
        } else {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra("userId", member.userUid);
            startActivity(intent);
        }
    }

    private void submit() {
        if (checked.isEmpty()) {
            ToastUtils.show(R.string.multi_mode_no_data_select);
            return;
        }
        showLoadingDialog("");
        if (operateType == ADD_ADMINS) {
            AppSession.getInstance().updateGroupAdmins(chatId, new ArrayList<>(checked), true, done());
        } else {
            // Any mode other than ADD_ADMINS that reaches this line is mute mode, since only those
            // two modes show the Done button.
            AppSession.getInstance().setMembersEstoppel(chatId, 1, -1, new ArrayList<>(checked), done());
        }
    }

    /**
     * A fresh callback is built for each request. Both paths hide the loading dialog, and a
     * failure shows the mapped message and leaves the screen open for another try.
     */
    private ActionCallback done() {
        return new ActionCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message));
            }
        };
    }

    /** The members, checked when picked (or picked before). */
    public class MemberAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {
        MemberAdapter() {
            super(R.layout.item_group_contact);
        }

        @Override
        public void convert(BaseViewHolder holder, GroupMember member) {
            ImageLoader.getInstance().load(member.userAvatar).placeholder(R.mipmap.default_avatar).into(holder.getView(R.id.member_avatar));
            holder.setText(R.id.member_name, member.getRealShowName());
            CheckBox check = holder.getView(R.id.member_check);
            check.setVisibility(operateType == ADD_ADMINS || operateType == MUTE ? View.VISIBLE : View.GONE);
            // A member shows as ticked when newly checked or already selected, so preselected
            // members appear ticked even though submit never sends them.
            check.setChecked(checked.contains(member.userUid) || alreadySelectIds.contains(member.userUid));
        }
    }
}
