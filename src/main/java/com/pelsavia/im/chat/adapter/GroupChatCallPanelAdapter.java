/*
 * Binds one avatar per call member, with the default avatar shown while it loads.
 */
package com.pelsavia.im.chat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.call.CallMemberDTO;

import unnamed.ImageLoader;

/** The people in a group's ongoing call, one avatar each. */
public class GroupChatCallPanelAdapter extends BaseQuickAdapter<CallMemberDTO, BaseViewHolder> {
    public GroupChatCallPanelAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder holder, CallMemberDTO member) {
        // Only a placeholder is set, with no error image, unlike the contact adapters.
        ImageLoader.getInstance().load(member.avatar).placeholder(R.mipmap.default_avatar).into(holder.getView(R.id.iv_call_member_avatar));
    }
}
