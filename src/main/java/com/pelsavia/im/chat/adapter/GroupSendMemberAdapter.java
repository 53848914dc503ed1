/*
 * Binds broadcast recipients with name, a group-or-friend label and a round avatar. The failed
 * label shows on every row only in the failed list, sendType 1.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.bean.ContactSelectVO;

import unnamed.ImageLoader;

/** The recipients of a broadcast, friends and groups; for the failed list (sendType 1) each row says it was not reached. */
public class GroupSendMemberAdapter extends BaseQuickAdapter<ContactSelectVO, BaseViewHolder> {
    private final int sendType;

    public GroupSendMemberAdapter(int layoutResId, int sendType) {
        super(layoutResId);
        this.sendType = sendType;
    }

    @Override
    protected void convert(BaseViewHolder holder, ContactSelectVO item) {
        holder.setText(R.id.tv_name, item.name);
        // Only TYPE_GROUP gets the group label; any other type is labelled a friend.
        holder.setText(R.id.tv_kind, getContext(holder).getString(item.type == ContactSelectVO.TYPE_GROUP
                ? R.string.chat_group_send_member_group : R.string.chat_group_send_member_friend));
        // Decided by the adapter, not the item, so every row in one list looks the same here.
        holder.setGone(R.id.tv_failed, sendType != 1);
        ImageLoader.getInstance().load(item.avatar)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .circleCrop(true)
                .into((ImageView) holder.getView(R.id.iv_avatar));
    }

    private static android.content.Context getContext(BaseViewHolder holder) {
        return holder.itemView.getContext();
    }
}
