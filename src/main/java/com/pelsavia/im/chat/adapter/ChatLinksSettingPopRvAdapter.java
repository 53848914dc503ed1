/*
 * Binds the same ChatLinkItem list as the chat shortcut row, for a management popup where each row
 * shows a title, an icon, a delete icon and an edit button. Built-in types 1 and 2 get the
 * disabled delete icon and no edit button. Link items get the active delete icon and an edit
 * button, and the sort button is hidden on every row.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;

import java.util.List;

import unnamed.ImageLoader;

/**
 * 说明列表设置tab
 */
public class ChatLinksSettingPopRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.ChatLinkItem, BaseViewHolder> {


	public ChatLinksSettingPopRvAdapter(List<ChatLinkRvAdapter.ChatLinkItem> list) {
		super(R.layout.item_pop_chat_link_manager_rv, list);
	}

	@Override
	public void convert(@NonNull BaseViewHolder holder, ChatLinkRvAdapter.ChatLinkItem item) {

		ImageView iv = holder.getView(R.id.iv);
		//清除之前的数据
		iv.setImageBitmap(null);

		String title;
		int iconID;
		// True only for types 1 and 2, and it drives both the delete icon and the edit button
		// below.
		boolean isBuiltInType;

		switch (item.getType()){
			case 1:
				isBuiltInType = true;
				title = StringUtils.getString(R.string.chat_history_text_message);
				iconID = R.drawable.icon_chat_link_item_chat;
				break;
			case 2:
				isBuiltInType = true;
				title = StringUtils.getString(R.string.chat_group_notice);
				iconID = R.drawable.icon_chat_link_item_group_notice;
				break;
			default:
				isBuiltInType = false;
				iconID = -1;
				if (null == item.getLink() || null == item.getLink().getTagName()){
					title = "";
				}else {
					title = item.getLink().getTagName();
				}

		}

		holder.setText(R.id.tv_name,title);

		//是否id正常则在根据id动态加载icon，否则直接设置icon为内置icon
		if (iconID == -1){
			String icon;
			if (null == item.getLink()){
				icon = "";
			}else {
				icon = item.getLink().getTagIcon();
			}
			ImageLoader.getInstance().load(icon)
					.placeholder(R.drawable.ic_pop_quick)
					.error(R.drawable.ic_pop_quick)
					.into(iv);
		}else {
			iv.setImageResource(iconID);
		}

		int deleteID;
		//是否为内置类型决定删除按钮的ui
		if (isBuiltInType){
			deleteID = R.drawable.icon_chat_link_delete_disabled;
		}else {
			deleteID = R.drawable.icon_chat_link_delete;
		}
		holder.setBackgroundResource(R.id.iv_delete,deleteID);
		// Both visibilities are set on every bind, so a recycled row never keeps the previous
		// item's state.
		holder.setGone(R.id.bt_sort, true);
		holder.setGone(R.id.bt_edit, isBuiltInType);

	}

}
