/*
 * Shows each chosen chat as a chip with its avatar and name, taken from the same SecondNode
 * objects as the picker.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.contact.bean.SecondNode;

import java.util.List;

import unnamed.ImageLoader;

/** The chosen chats as chips (avatar, name, a remove mark: child view bt_delete). */
public class ForwardGroupSelectedAdapter extends BaseQuickAdapter<SecondNode, BaseViewHolder> {
    public ForwardGroupSelectedAdapter(List<SecondNode> data) {
        super(R.layout.item_create_group_seleted_rv, data);
        // Taps on the remove mark arrive through the library's child-click callback, not through
        // the row click.
        addChildClickViewIds(R.id.bt_delete);
    }

    @Override
    protected void convert(BaseViewHolder holder, SecondNode node) {
        holder.setText(R.id.tv_name, node.getNickNameOrRemark());
        // The role label from the shared layout is always hidden here.
        holder.setGone(R.id.tv_role_name, true);
        ImageLoader.getInstance().load(node.getAvatar())
                .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                .into((ImageView) holder.getView(R.id.iv_avatar));
    }
}
