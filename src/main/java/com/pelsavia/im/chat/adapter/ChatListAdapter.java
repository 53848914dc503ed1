/*
 * Drives the message list of a chat screen. getItemViewType folds each MsgBean's message type,
 * call display types, quote id and sender side into one view type, and onCreateViewHolder builds
 * holders from it through MessageHolderFactory. onBindViewHolder passes the message, the previous
 * message and all display settings to CallManager for binding, then may send a read receipt and
 * flash a highlighted row. Multi-select state lives in selectedMessages, capped at 100, and every
 * change in its size is reported through MultiSelectCountListener. The messages list is shared
 * with the caller and is read under the adapter's lock in getItem, getItemViewType and
 * getItemCount.
 */
package com.pelsavia.im.chat.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.pelsavia.base.http.api.GroupActiveConfigurationApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.view.audio.AudioPlayingView;
import com.pelsavia.im.chat.viewholder.BaseMessageHolder;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AudioPlayingMapListener;
import unnamed.CallManager;
import unnamed.ImageEffects;
import unnamed.LanguageManager;
import unnamed.MessageHolderFactory;
import unnamed.MessageViewType;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class ChatListAdapter extends RecyclerView.Adapter<BaseMessageHolder> implements BaseMessageHolder.SelectChangeListener {

	/**
	 * Held by reference, so the caller's edits appear once the caller notifies the adapter.
	 */
	public final List<MsgBean> messages;
	public final boolean isGroupChat;
	public Context context;
	public String groupName;
	public BaseMessageHolder.MessageActionListener itemClickListener;
	public BaseMessageHolder.ItemLongClickListener itemLongClickListener;
	/**
	 * Replaced whenever a holder reports a map through audioListener, then passed to every later
	 * bind.
	 */
	public ArrayMap<String, List<AudioPlayingView.AudioBar>> audioPlayingMap;
	public BaseMessageHolder.TextCallback receiptListener;
	public final List<MsgBean> selectedMessages = new ArrayList<>();
	public boolean multiSelectMode;
	public final int languageType;
	/**
	 * Null until a holder reports a set through selectionListener, which replaces it.
	 */
	public HashSet<String> selectedMessageIds;
	public boolean allowCopy;
	/**
	 * -1 means no row is waiting to flash.
	 */
	public int highlightPosition = -1;
	/**
	 * Kept equal to userDisabled || fileHelper by the setters of both flags.
	 */
	public boolean receiptsDisabled;
	public String searchKeyword, highlightText;
	public String senderAvatar;
	public boolean showNickname;
	/**
	 * first is the peer's name and second its avatar, as setChatName and setChatAvatar update
	 * them.
	 */
	public Pair<String, String> senderPair = new Pair<>("", "");
	public final String chatTargetId;
	public MultiSelectCountListener multiSelectCountListener;
	public BaseMessageHolder.VoidCallback retryListener;
	public final GroupActiveConfigurationApi.Result groupActiveConfig;
	public boolean showTimeSeparator;

	public GameMsgListener gameMsgListener;

	public final ImageEffects.TextClickListener textListener = new ImageEffects.TextClickListener() {

		@Override
		public void onTextClick(String s) {

			// Text taps are dropped during multi-select. Otherwise the tapped text goes to
			// itemClickListener with the fixed action arguments below.
			if (multiSelectMode){
				return;
			}

			if (itemClickListener != null) {
				itemClickListener.onAction(0, -1, 6, false, s);
			}

		}
	};

	public AudioPlayingMapListener audioListener = new AudioPlayingMapListener() {

		@Override
		public void onMapChanged(ArrayMap<String, List<AudioPlayingView.AudioBar>> arrayMap) {
			audioPlayingMap = arrayMap;
		}

	};

	public SelectionListener selectionListener = new SelectionListener() {

		@Override
		public void onSelectionChanged(HashSet<String> selectedIds) {
			selectedMessageIds = selectedIds;
		}
	};

	/**
	 * A receipt goes out only when fp and the message id are both present and the message came
	 * from the peer with send status 2 or 3. The payload joins three fields with underscores:
	 * message id m1, sender u9 and fp f3 give "m1_u9_f3".
	 */
	public void sendReadReceipt(MsgBean data) {

		if (TextUtils.isEmpty(data.getFp())) {
			return;
		}
		if (TextUtils.isEmpty(data.getsMsgId())) {
			return;
		}
		if (!data.isMeSend && (data.getSendStatus() == 2 || data.getSendStatus() == 3)) {
			receiptListener.onText(data.getsMsgId() + "_" + data.getFromRealUid() + "_" + data.getFp());
		}

	}

	/**
	 * 从指定位置开始全选后续消息（最多100条）
	 */
	public void selectMessagesFrom(int position) {

		// clearSelection reports a count of 0 first, and the final count follows after the loop.
		clearSelection();

		for (int i = position; i < getItemCount(); i++) {

			MsgBean messageInfo = getItem(i);

			// The cap is checked before each visited item, even one that would be skipped. So with
			// exactly 100 selectable messages and no further rows, the loop ends without the
			// toast.
			if (selectedMessages.size() >= 100) {
				ToastUtils.show(StringUtils.getString(R.string.chat_select_max_msg));
				break;
			}

			// These message types are never picked by bulk selection, and every other type is
			// added.
			switch (messageInfo.getMessageType()){
				case 19:
				case -1:
				case 6:
				case 8:
				case 9:
				case 20:
				case 15:
				case 16:
				case 100:
				case 21:
				case 18:
					break;
				default:
					selectedMessages.add(messageInfo);
			}

		}

		notifyDataSetChanged();

		// hasRed is true when any selected message has type 18.
		if (multiSelectCountListener != null) {
			boolean hasRed = false;
			for (MsgBean b : selectedMessages) {
				if (18 == b.getMessageType()) {
					hasRed = true;
					break;
				}
			}
			multiSelectCountListener.onCountChanged(selectedMessages.size(), hasRed);
		}
	}

	public boolean isMultiSelectMode() {
		return multiSelectMode;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Returns null for an empty list or an out-of-range position instead of throwing, so callers
	 * must handle null.
	 */
	public MsgBean getItem(int pos) {

		synchronized (this) {

			if (messages == null || messages.isEmpty()) {
				return null;
			}

			if (pos < 0 || pos > messages.size() - 1) {
				return null;
			}

			return messages.get(pos);
		}
	}


	/**
	 * An out-of-range position does nothing. Otherwise multi-select starts with only this message
	 * selected.
	 */
	public void enterMultiSelect(int position) {
		MsgBean messageInfo = getItem(position);
		if (messageInfo != null) {
			multiSelectMode = true;
			selectedMessages.clear();
			selectedMessages.add(messageInfo);
			notifyDataSetChanged();

			if (multiSelectCountListener != null) {
				multiSelectCountListener.onCountChanged(1, 18 == messageInfo.getMessageType());
			}
		}
	}

	/**
	 * Only the flag changes and the list redraws. selectedMessages keeps its contents until
	 * clearSelection or the next enterMultiSelect.
	 */
	public void exitMultiSelect() {
		multiSelectMode = false;
		notifyDataSetChanged();
	}


	@Override
	public int getItemViewType(int position) {

		List<MsgBean> msgBeanList = this.messages;
		// -1 is returned for an empty list or a bad position.
		if (msgBeanList == null || msgBeanList.isEmpty()) {
			return -1;
		}

		if (position >= msgBeanList.size() || position < 0) {
			return -1;
		}

		synchronized (this) {
			// The size is checked again inside the lock because the shared list may have shrunk
			// after the first check.
			if (position >= msgBeanList.size()) {
				return -1;
			}

			MsgBean msg = messages.get(position);
			int viewType = msg.getMessageType();

			// System messages with display type 5041 or 504 are drawn as call rows. Any other
			// message whose quote id is neither empty nor the text "null" is drawn as a quote.
			if (viewType == MessageViewType.TYPE_SYSTEM) {
				if ((msg.getDisplayType() == 5041)
						|| (msg.getDisplayType() == 504)) {
					viewType = MessageViewType.TYPE_CALL;
				}
			} else {
				//检测引用消息
				if (!TextUtils.isEmpty(msg.getQuoteID()) && !"null".equalsIgnoreCase(msg.getQuoteID())) {
					viewType = MessageViewType.TYPE_QUOTE;
				}
			}

			// MessageViewType merges sender side and type into one int, and onBindViewHolder takes
			// the type back out with getMessageType.
			int isMeSend = (msg.isMeSend() ? 1 : 0);
			return MessageViewType.getViewType(isMeSend, viewType);
		}


	}


	public void setShowTimeSeparator(boolean showTimeSeparator) {
		this.showTimeSeparator = showTimeSeparator;
	}

	public void setSenderAvatar(String senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public void setItemLongClickListener(BaseMessageHolder.ItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public void setHighlightPosition(int highlightPosition) {
		this.highlightPosition = highlightPosition;
	}

	public List<MsgBean> getSelectedMessages() {
		return selectedMessages;
	}

	public String getHighlightText() {
		return highlightText;
	}

	@NonNull
	@Override
	public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Listeners are copied into the holder here, so setItemClickListener,
		// setItemLongClickListener and setReceiptListener must be called before holders exist;
		// rows created earlier keep the old listeners.
		BaseMessageHolder holder = MessageHolderFactory.create(parent, viewType);
		holder.setChatId(chatTargetId);
		holder.setShowRole(isGroupChat);
		holder.setActionListener(itemClickListener);
		holder.setLongClickListener(itemLongClickListener);
		holder.setTextListener(receiptListener);
		return holder;
	}

	@Override
	public boolean onSelectChange(boolean isSelected, int position) {
		MsgBean messageInfo = getItem(position);
		if (isSelected) {
			if (selectedMessages.size() >= 100) {
				ToastUtils.show(StringUtils.getString(R.string.chat_select_max_msg));
				return false;
			}
			selectedMessages.add(messageInfo);
		} else {
			selectedMessages.remove(messageInfo);
		}

		if (multiSelectCountListener != null) {
			boolean hasRed = false;
			for (MsgBean b : selectedMessages) {
				if (18 == b.getMessageType()) {
					hasRed = true;
					break;
				}
			}
			multiSelectCountListener.onCountChanged(selectedMessages.size(), hasRed);
		}
		return true;
	}


	/**
	 * Leaves multiSelectMode and selectedMessageIds unchanged.
	 */
	public void clearSelection() {
		getSelectedMessages().clear();
		if (multiSelectCountListener != null) {
			multiSelectCountListener.onCountChanged(0, false);
		}
	}

	public void setOnMultiSelectCountChangeListener(MultiSelectCountListener listener) {
		this.multiSelectCountListener = listener;
	}

	/**
	 * Later binds pass no game listener to CallManager.
	 */
	public void release() {
		gameMsgListener = null;
		CallManager.release();
	}

	public void setAllowCopy(boolean allowCopy) {
		this.allowCopy = allowCopy;
	}

	public void setShowNickname(boolean showNickname) {
		this.showNickname = showNickname;
	}

	public void setReceiptListener(BaseMessageHolder.TextCallback receiptListener) {
		this.receiptListener = receiptListener;
	}

	@Override
	public int getItemCount() {
		synchronized (this) {
			return messages.size();
		}
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Alpha runs 0 to 1 and back. A repeat count of 5 in reverse mode gives six 300 ms passes, 1.8
	 * s in all, ending on the start value 0, and the end listener then pins alpha at 0.
	 */
	public final void flashView(View view) {
		if (view == null) {
			return;
		}
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
		anim.setDuration(300);
		anim.setRepeatCount(5);
		anim.setRepeatMode(ValueAnimator.REVERSE);
		anim.start();
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation, boolean isReverse) {
				super.onAnimationEnd(animation, isReverse);
				view.setAlpha(0f);
			}
		});
	}

	public void setSenderPair(Pair<String, String> senderPair) {
		this.senderPair = senderPair;
	}

	public void removeSelectedId(String id) {
		if (selectedMessageIds != null) {
			selectedMessageIds.remove(id);
		}
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public void setHighlightText(String highlightText) {
		this.highlightText = highlightText;
	}


	@Override
	public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {

		// Skips positions the shared list no longer holds.
		if (messages == null || position >= messages.size()) {
			
			return;
		}
		if (position < 0) {
			return;
		}

		holder.setOnItemSelectChangeListener(this);

		int itemViewType = getItemViewType(position);

		int viewType = MessageViewType.getMessageType(itemViewType);

		MsgBean preMessageInfo = null;//获取当前的上一条信息（从列表中）
		// The first row has no previous message, so null is passed as the previous message.
		int preP = position - 1;
		if (preP >= 0) {
			preMessageInfo = messages.get(preP);
		}

		MsgBean messageInfo = messages.get(position);//获取当前的信息
		CallManager.with(viewType).position(position)
				.holder(holder)
				.message(messageInfo)//消息
				.previousMessage(preMessageInfo)//上一条消息
				.searchKeyword(searchKeyword)
				.highlightText(highlightText)
				.senderAvatar(senderAvatar)
				.groupName(groupName)
				.showNickname(showNickname)
				.senderPair(senderPair)
				.receiptsDisabled(receiptsDisabled)
				.allowCopy(allowCopy)
				.groupChat(isGroupChat)
				.languageType(languageType)
				.textListener(textListener)
				.retryListener(retryListener)
				.chatTargetId(chatTargetId)
				.audioPlayingMap(audioPlayingMap)//语音相关
				.multiSelectMode(multiSelectMode)//是否处于多选
				.selectedMessages(selectedMessages)
				.audioListener(audioListener)
				.gameMsgListener(gameMsgListener)
				.selectionListener(selectionListener)
				.selectedMessageIds(selectedMessageIds)
				.groupActiveConfig(groupActiveConfig)
				.showTimeSeparator(showTimeSeparator)
				.bind();


		// Receipts are skipped when disabled and for view type 4.
		if (!this.receiptsDisabled && itemViewType != 4) {
			this.sendReadReceipt(messageInfo);
		}

		// Clearing highlightPosition makes the flash happen once, so later rebinds of the same row
		// stay still.
		if (highlightPosition != -1 && highlightPosition == position) {
			flashView(holder.getItemBackground());
			highlightPosition = -1;
		}
	}

	/** Told when the user asks to add the (stranger) peer as a friend. */
	public BaseMessageHolder.VoidCallback applyFriendListener;
	public boolean userDisabled;
	public boolean fileHelper;

	public void setOnApplyFriendListener(BaseMessageHolder.VoidCallback applyFriendListener) {
		this.applyFriendListener = applyFriendListener;
	}

	/** The peer's avatar, shown on their rows. */
	public void setChatAvatar(String avatar) {
		// android.util.Pair is immutable, so each of these setters builds a new pair that keeps
		// the other half.
		senderPair = new Pair<>(senderPair.first, avatar);
	}

	/** The peer's name, shown on their rows. */
	public void setChatName(String name) {
		senderPair = new Pair<>(name, senderPair.second);
	}

	/** A disabled peer reads nothing, so no read receipts are sent. */
	public void setUserDisabled(boolean userDisabled) {
		this.userDisabled = userDisabled;
		// Recomputed from both flags, so setUserDisabled and setFileHelper may be called in either
		// order.
		receiptsDisabled = userDisabled || fileHelper;
	}

	/** The file helper is a chat with oneself: no read receipts. */
	public void setFileHelper(boolean fileHelper) {
		this.fileHelper = fileHelper;
		receiptsDisabled = userDisabled || fileHelper;
	}

	public void setRetryListener(BaseMessageHolder.VoidCallback retryListener) {
		this.retryListener = retryListener;
	}

	public void setOnGameMsgListener(GameMsgListener gameMsgListener) {
		this.gameMsgListener = gameMsgListener;
	}

	public void setItemClickListener(BaseMessageHolder.MessageActionListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public ChatListAdapter(List<MsgBean> messages, String chatTargetId, boolean isGroupChat, Context context) {
		this.messages = messages;
		this.chatTargetId = chatTargetId;
		this.isGroupChat = isGroupChat;
		this.context = context;
		this.languageType = LanguageManager.getInstance().getLanguageType();

		// allowCopy becomes true only when the mute flag is the string "false"; any other value
		// leaves copying off. languageType and groupActiveConfig are read once here.
		String mute = UserManager.getInstance().getMuteFlag();
		if (mute.equals("false")) {
			this.allowCopy = true;
		}

		this.groupActiveConfig = UserManager.getInstance().getGroupActiveConfig();
	}

	/**
	 * count is the size of selectedMessages, and hasRedPacket is true when any selected message
	 * has type 18.
	 */
	public interface MultiSelectCountListener {
		void onCountChanged(int count, boolean hasRedPacket);
	}

	public interface SelectionListener {

		void onSelectionChanged(HashSet<String> selectedIds);
	}

	public interface GameMsgListener {
		void onGameMessage(String type, MsgBean msgBean);
	}


}
