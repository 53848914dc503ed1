/*
 * Lists search results as contact rows with a name, an avatar and a selection mark. getItemCount
 * caps how many rows are shown without touching the underlying data.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.contact.bean.SecondNode;

import java.util.List;

import unnamed.ImageLoader;

/** Chats found by a search, with their select mark; at most limit rows (-1: all). */
public class ForwardGroupPeasonAdapter extends BaseQuickAdapter<SecondNode, BaseViewHolder> {
    private final int limit;

    public ForwardGroupPeasonAdapter(List<SecondNode> data, int limit) {
        super(R.layout.item_contact_invite, data);
        this.limit = limit;
    }

    @Override
    public int getItemCount() {
        // Any negative limit shows every row. Otherwise the count is the smaller of the two: limit
        // 3 with 10 rows shows 3, limit 5 with 2 rows shows 2, and limit 0 shows none.
        return limit < 0 ? super.getItemCount() : Math.min(limit, super.getItemCount());
    }

    @Override
    protected void convert(BaseViewHolder holder, SecondNode node) {
        holder.setText(R.id.tv_name, node.getNickNameOrRemark());
        holder.setGone(R.id.tv_role_name, true);
        // The mark is read from the node's own selected flag on each bind, so a change only shows
        // after the row is rebound.
        holder.setBackgroundResource(R.id.iv_select, node.isSelected() ? R.drawable.sel_check_on : R.drawable.sel_check_off);
        ImageLoader.getInstance().load(node.getAvatar())
                .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                .into((ImageView) holder.getView(R.id.iv_avatar));
    }
}
