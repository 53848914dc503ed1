/*
 * Builds one list of selectable rows from the signed-in user's local contact store, friends first
 * and then groups, and keeps the ticked rows in picked. The mode comes from the extras. Plain
 * picking returns picked as JSON. With a group id or an invited list, groups are left out, and
 * Done sends the ticked friends' uids to the session to invite them or to make a group, finishing
 * only on success. A tap toggles a row and redraws just that item.
 */
package com.pelsavia.imsdk.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.bean.ContactSelectVO;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.databinding.ActivityContactInviteNewBinding;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.AppSession;
import unnamed.ErrorMapper;
import unnamed.ImageLoader;
import unnamed.JsonUtil;
import unnamed.TextResultCallback;
import unnamed.ToastUtils;

/**
 * Picks friends and groups: the ones in "members" (a JSON list of ContactSelectVO) come ticked;
 * Done finishes with RESULT_OK and the ticked ones, as the same JSON, in "selectedIds". With
 * "mChatId" (a group) it lists friends only and Done invites the ticked ones to the group; with
 * "invitedContactIds" (a JSON list of uids, from a one-to-one chat) those come ticked and Done
 * makes a group of the ticked friends.
 */
public class ContactInviteNewActivity extends BaseActivity<ActivityContactInviteNewBinding> {
    /**
     * Holds the very row objects that sit in the adapter, so the contains and remove calls in the
     * click handler and in convert find them. The order is the order ticked, which is also the
     * order of the returned JSON and of the uids sent.
     */
    public final List<ContactSelectVO> picked = new ArrayList<>();
    public PickAdapter adapter;
    public String groupId;
    public List<String> invitedIds;

    public static Intent createIntent(Context context, String membersJson) {
        return new Intent(context, ContactInviteNewActivity.class).putExtra("members", membersJson);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.contact_invite_title));
        showRightTv(true);
        setRightTvText(getString(R.string.contact_invite_done));
        String owner = AppSession.getInstance().getConfig().userUid;
        groupId = getIntent().getStringExtra("mChatId");
        String invited = getIntent().getStringExtra("invitedContactIds");
        // invitedContactIds is a JSON array of strings; parsing it gives a fixed-size list that is
        // used only for contains checks.
        invitedIds = invited == null ? null : Arrays.asList(JsonUtil.getGson().fromJson(invited, String[].class));
        List<ContactSelectVO> rows = new ArrayList<>();
        for (ContactEntity friend : ContactDaoManager.getInstance().getFriends(owner)) {
            rows.add(new ContactSelectVO(friend));
            if (invitedIds != null && invitedIds.contains(friend.friendUserUID)) {
                // rows.get(rows.size() - 1) is the row just added for this friend, so the ticked
                // row is the same object the list shows.
                picked.add(rows.get(rows.size() - 1));
            }
        }
        // In either group mode this loop runs over an empty list, so only friends are listed and
        // every ticked row is a friend whose id is a uid.
        for (GroupEntity group : groupId != null || invitedIds != null ? new ArrayList<GroupEntity>() : ContactDaoManager.getInstance().getGroups(owner)) {
            rows.add(new ContactSelectVO(group));
        }
        for (ContactSelectVO member : ContactSelectVO.fullListConvert2SimpleList(getIntent().getStringExtra("members"))) {
            for (ContactSelectVO row : rows) {
                // A row matches only with the same type and id, so a friend and a group that share
                // an id are not confused.
                if (row.type == member.type && row.id.equals(member.id)) {
                    picked.add(row);
                }
            }
        }
        adapter = new PickAdapter();
        mBinding.contactRv.setAdapter(adapter);
        adapter.setList(rows);
        adapter.setOnItemClickListener((a, view, position) -> {
            ContactSelectVO row = adapter.getItem(position);
            // remove returns false when the row was not ticked, and that is when it gets added:
            // one tap ticks a row and the next unticks it.
            if (!picked.remove(row)) {
                picked.add(row);
            }
            adapter.notifyItemChanged(position);
        });
    }

    @Override
    public void onEvent() {
        click(mTvRightSubTitle, v -> {
            if (groupId != null || invitedIds != null) {
                addToGroup();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("selectedIds", JsonUtil.getGson().toJson(picked)));
            finish();
        });
    }

    /** Invites the friends ticked to the group, or makes a group of them. */
    private void addToGroup() {
        // Each ticked row's id goes in as a uid, because only friends can be ticked in these
        // modes.
        ArrayList<String> uids = new ArrayList<>();
        for (ContactSelectVO row : picked) {
            uids.add(row.id);
        }
        // With nothing ticked, this only shows a toast and sends no request, so no loading dialog
        // is left open.
        if (uids.isEmpty()) {
            ToastUtils.show(R.string.multi_mode_no_data_select);
            return;
        }
        showLoadingDialog("");
        if (groupId != null) {
            AppSession.getInstance().inviteGroupMembers(groupId, uids, new ActionCallback() {
                @Override
                public void onSuccess() {
                    added();
                }

                @Override
                public void onFail(int code, String message) {
                    failed(code, message);
                }
            });
        } else {
            // The new group's id handed to onSuccess is not passed on; the result carries
            // RESULT_OK and no data.
            AppSession.getInstance().createGroup(uids, new TextResultCallback() {
                @Override
                public void onSuccess(String id) {
                    added();
                }

                @Override
                public void onFail(int code, String message) {
                    failed(code, message);
                }
            });
        }
    }

    private void added() {
        hideDialog();
        setResult(RESULT_OK);
        finish();
    }

    private void failed(int code, String message) {
        hideDialog();
        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message));
    }

    /** Friends, then groups, each ticked when picked. */
    public class PickAdapter extends BaseQuickAdapter<ContactSelectVO, BaseViewHolder> {
        PickAdapter() {
            super(R.layout.item_contact_invite_new);
        }

        @Override
        protected void convert(BaseViewHolder holder, ContactSelectVO row) {
            ImageLoader.getInstance().load(row.avatar).placeholder(R.mipmap.default_avatar).circleCrop(true).into(holder.getView(R.id.iv_avatar));
            holder.setText(R.id.tv_name, row.name);
            // Each row is labelled a group or a friend by its type; the checkbox state comes from
            // picked, so notifyItemChanged after a tap is enough to redraw it.
            holder.setText(R.id.tv_kind, getString(row.type == ContactSelectVO.TYPE_GROUP
                    ? R.string.chat_group_send_member_group : R.string.chat_group_send_member_friend));
            ((CheckBox) holder.getView(R.id.cb_pick)).setChecked(picked.contains(row));
        }
    }
}
