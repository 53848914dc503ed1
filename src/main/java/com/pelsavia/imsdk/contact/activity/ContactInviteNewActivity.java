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
import java.util.List;

import unnamed.AppSession;
import unnamed.ImageLoader;
import unnamed.JsonUtil;

/**
 * Picks friends and groups: the ones in "members" (a JSON list of ContactSelectVO) come ticked;
 * Done finishes with RESULT_OK and the ticked ones, as the same JSON, in "selectedIds".
 */
public class ContactInviteNewActivity extends BaseActivity<ActivityContactInviteNewBinding> {
    public final List<ContactSelectVO> picked = new ArrayList<>();
    public PickAdapter adapter;

    public static Intent createIntent(Context context, String membersJson) {
        return new Intent(context, ContactInviteNewActivity.class).putExtra("members", membersJson);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.contact_invite_title));
        showRightTv(true);
        setRightTvText(getString(R.string.contact_invite_done));
        String owner = AppSession.getInstance().getConfig().userUid;
        List<ContactSelectVO> rows = new ArrayList<>();
        for (ContactEntity friend : ContactDaoManager.getInstance().getFriends(owner)) {
            rows.add(new ContactSelectVO(friend));
        }
        for (GroupEntity group : ContactDaoManager.getInstance().getGroups(owner)) {
            rows.add(new ContactSelectVO(group));
        }
        for (ContactSelectVO member : ContactSelectVO.fullListConvert2SimpleList(getIntent().getStringExtra("members"))) {
            for (ContactSelectVO row : rows) {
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
            if (!picked.remove(row)) {
                picked.add(row);
            }
            adapter.notifyItemChanged(position);
        });
    }

    @Override
    public void onEvent() {
        click(mTvRightSubTitle, v -> {
            setResult(RESULT_OK, new Intent().putExtra("selectedIds", JsonUtil.getGson().toJson(picked)));
            finish();
        });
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
            holder.setText(R.id.tv_kind, getString(row.type == ContactSelectVO.TYPE_GROUP
                    ? R.string.chat_group_send_member_group : R.string.chat_group_send_member_friend));
            ((CheckBox) holder.getView(R.id.cb_pick)).setChecked(picked.contains(row));
        }
    }
}
