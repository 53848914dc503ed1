/*
 * Binds muted-member entries to rows. A tap on a row's remove button is passed, with that row's
 * entry, to the listener given at construction; the adapter itself changes no data.
 */
package com.pelsavia.im.chat.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.db.greendao.GroupEntity.GroupMemberForbidDTO;

import unnamed.ImageLoader;

/** A group's muted members, each with a button that lifts the mute. */
public class SingleForbidAdapter extends BaseQuickAdapter<GroupMemberForbidDTO, BaseViewHolder> {

    public interface OnRemoveListener {
        void onRemove(GroupMemberForbidDTO member);
    }

    public final Context context;
    private final OnRemoveListener listener;

    public SingleForbidAdapter(Context context, int layoutResId, OnRemoveListener listener) {
        super(layoutResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, GroupMemberForbidDTO member) {
        ImageLoader.getInstance().load(member.forbidUserAvatar).placeholder(R.mipmap.default_avatar).into(holder.getView(R.id.forbid_avatar));
        holder.setText(R.id.forbid_name, member.forbidUserNickname);
        // The lambda captures this bind's member and is replaced on rebind, so recycled rows
        // report the right entry. The listener is called without a null check.
        holder.getView(R.id.forbid_remove).setOnClickListener(v -> listener.onRemove(member));
    }
}
