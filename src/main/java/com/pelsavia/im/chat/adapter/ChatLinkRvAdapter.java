/*
 * Renders the row of shortcut items inside a chat window. A ChatLinkItem is either a built-in
 * shortcut of type 1 or 2, with a fixed title and drawable, or a ChatLinkDTO link of type 3, whose
 * tag name and icon url are shown. ChatLinksSettingPopRvAdapter binds the same item type in its
 * management list.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.http.api.ChatLinkGetListApi;

import java.util.List;
import java.util.Objects;

import unnamed.ImageLoader;

/**
 * 聊天窗口内的说明项
 */
public class ChatLinkRvAdapter extends BaseQuickAdapter<ChatLinkRvAdapter.ChatLinkItem, BaseViewHolder> {

	public ChatLinkRvAdapter(List<ChatLinkItem> list) {
		super(R.layout.item_chat_link_rv, list);
	}

	@Override
	public void convert(@NonNull BaseViewHolder holder, ChatLinkItem item) {

		ImageView iv = holder.getView(R.id.iv);
		//清除之前的数据
		iv.setImageBitmap(null);

		String title;
		int iconID;

		// The white rounded background is the default and only type 1 switches to blue. Because it
		// is set on every bind, a recycled row never keeps a previous item's blue.
		int backgroundId = R.drawable.selector_round_corner_4_white;

		switch (item.getType()) {
			case 1:
				title = StringUtils.getString(R.string.chat_history_text_message);
				iconID = R.drawable.icon_chat_link_item_chat;
				backgroundId = R.drawable.bg_chat_link_item_blue;
				break;
			case 2:
				title = StringUtils.getString(R.string.chat_group_notice);
				iconID = R.drawable.icon_chat_link_item_group_notice;
				break;
			// Any other type, including the 3 given to link items, takes its title from the link's
			// tag name, left blank when the link or the name is missing. The icon id is set to -1
			// so the image is loaded from a url below.
			default:
				iconID = -1;
				if (null == item.getLink() || null == item.getLink().getTagName()) {
					title = "";
				} else {
					title = item.getLink().getTagName();
				}
		}

		holder.setText(R.id.tv_name, title);
		holder.setBackgroundResource(R.id.area, backgroundId);

		//是否id正常则在根据id动态加载icon，否则直接设置icon为内置icon
		if (iconID == -1) {
			String icon;
			// An item built with the type-only constructor has no link, so an empty url goes to
			// the loader, with the quick-action drawable as placeholder and error image.
			if (null == item.getLink()) {
				icon = "";
			} else {
				icon = item.getLink().getTagIcon();
			}
			ImageLoader.getInstance().load(icon).placeholder(R.drawable.ic_pop_quick)
					.error(R.drawable.ic_pop_quick)
					.into(iv);
		} else {
			iv.setImageResource(iconID);
		}
	}

	/**
	 * equals and hashCode both use type and link, so two built-ins of the same type are equal and
	 * link items compare through the DTO's own equals.
	 */
	public static class ChatLinkItem {

		public ChatLinkGetListApi.ChatLinkDTO link;

		public int type;

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ChatLinkItem chatLinkItem = (ChatLinkItem) o;
			return type == chatLinkItem.type && Objects.equals(link, chatLinkItem.link);
		}

		@Override
		public String toString() {
			return "ChatLinkVO{" +
					"link=" + link +
					", type=" + type +
					'}';
		}

		@Override
		public int hashCode() {
			return Objects.hash(link, type);
		}

		public int getType() {
			return type;
		}

		/**
		 * Link items always get type 3, which falls to the default branch in both adapters.
		 */
		public ChatLinkItem(ChatLinkGetListApi.ChatLinkDTO link) {
			this.link = link;
			this.type = 3;
		}

		public ChatLinkGetListApi.ChatLinkDTO getLink() {
			return link;
		}

		public ChatLinkItem(int type) {
			this.type = type;
		}
	}


}
