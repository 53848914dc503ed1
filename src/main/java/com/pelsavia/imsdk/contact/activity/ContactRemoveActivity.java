/*
 * Loads the members of the group named by mChatId from the session, keeps those that a filter lets
 * through, and lets the user tick them by uid in checked. Done runs one of two actions, chosen by
 * isGroupCall. Removing the ticked members finishes with RESULT_OK only after the server agrees.
 * Starting a group call with them finishes without setting a result. Either action only shows a
 * toast while checked is empty, and a failure shows the mapped error and keeps the screen open.
 */
package com.pelsavia.imsdk.contact.activity;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.databinding.ActivityGroupContactBinding;
import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.AppSession;
import unnamed.CallManager;
import unnamed.ErrorMapper;
import unnamed.GroupMembersCallback;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

/**
 * The members of the group "mChatId" the user may remove (those below the role "mGroupRole"); Done
 * removes the ones checked and finishes with RESULT_OK once the server has. With "isGroupCall" it
 * lists the members not in "invitedContactIds" instead, and Done starts a group call ringing the ones
 * checked (video when "isGroupCallVideo").
 */
public class ContactRemoveActivity extends BaseActivity<ActivityGroupContactBinding> {
    public String chatId;
    public int groupRole;
    /**
     * Holds uids rather than member objects; the click handler and convert both compare by uid.
     */
    public final List<String> checked = new ArrayList<>();
    public RemoveAdapter adapter;
    public boolean groupCall;
    public List<String> invited;

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("mChatId");
        groupRole = getIntent().getIntExtra("mGroupRole", 0);
        groupCall = getIntent().getBooleanExtra("isGroupCall", false);
        // When the extra is missing, invited stays null, and then every member is offered for the
        // call.
        invited = getIntent().getStringArrayListExtra("invitedContactIds");
        setTitle(getString(groupCall ? R.string.group_call_invite : R.string.group_contact_remove));
        showRightTv(true);
        setRightTvText(getString(R.string.group_contact_done));
        adapter = new RemoveAdapter();
        mBinding.memberRv.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> {
            String uid = adapter.getItem(position).userUid;
            // remove returns false when the uid was not ticked, so one tap ticks a member and the
            // next unticks it; only the tapped item is redrawn.
            if (!checked.remove(uid)) {
                checked.add(uid);
            }
            adapter.notifyItemChanged(position);
        });
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, v -> finish());
        click(mTvRightSubTitle, v -> {
            if (groupCall) {
                startCall();
            } else {
                remove();
            }
        });
        AppSession.getInstance().getGroupMembers(chatId, new GroupMembersCallback() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                List<GroupMember> removable = new ArrayList<>();
                for (GroupMember m : members) {
                    // Example: with mGroupRole 2, a member of role 1 is listed for removal and a
                    // member of role 2 or 3 is not. mGroupRole defaults to 0 when the extra is
                    // absent, which lists only members whose role is below 0.
                    if (groupCall ? invited == null || !invited.contains(m.userUid) : m.role < groupRole) {
                        removable.add(m);
                    }
                }
                adapter.setList(removable);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message));
            }
        });
    }

    private void remove() {
        if (checked.isEmpty()) {
            ToastUtils.show(R.string.multi_mode_no_data_select);
            return;
        }
        showLoadingDialog("");
        // A copy of checked is sent, so taps made while the request runs do not change the uids it
        // carries.
        AppSession.getInstance().removeGroupMembers(chatId, new ArrayList<>(checked), new ActionCallback() {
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
        });
    }

    private void startCall() {
        if (checked.isEmpty()) {
            ToastUtils.show(R.string.multi_mode_no_data_select);
            return;
        }
        // The video flag is read from the Intent here rather than in initView. Unlike remove, no
        // loading dialog is shown, and success finishes without a result code.
        CallManager.getInstance().startGroupCall(getIntent().getBooleanExtra("isGroupCallVideo", false), chatId, checked, new ActionCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message));
            }
        });
    }

    /** The members, checked when picked. */
    public class RemoveAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {
        RemoveAdapter() {
            super(R.layout.item_group_contact);
        }

        @Override
        public void convert(BaseViewHolder holder, GroupMember member) {
            ImageLoader.getInstance().load(member.userAvatar).placeholder(R.mipmap.default_avatar).into(holder.getView(R.id.member_avatar));
            holder.setText(R.id.member_name, member.getRealShowName());
            CheckBox check = holder.getView(R.id.member_check);
            // The checkbox state comes only from checked, so notifyItemChanged after a tap redraws
            // it.
            check.setChecked(checked.contains(member.userUid));
        }
    }
}
