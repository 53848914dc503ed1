/*
 * Shows a chat's media messages as a list and lets the user narrow it to chosen senders. initData
 * reads the arguments, binds the adapter to the shared messages list and runs the first query.
 * loadMessages sends the current sender-id set to AppSession, and refreshMessages writes the
 * results back into that same list. Picking senders in ChatHisSelectUserActivity comes back as a
 * "chatHisMediaSelectUser" event, which rebuilds the id set and queries again; resetFilter empties
 * it. Tapping an item opens a preview list that is built lazily from the messages and discarded on
 * each refresh.
 */
package com.pelsavia.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.ChatHisSelectUserActivity;
import com.pelsavia.im.chat.adapter.MediaMsgHistoryAdapter;
import com.pelsavia.im.chat.databinding.FragmentMediaMsgHistoryBinding;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppSession;
import unnamed.ChatHistoryFilterManager;
import unnamed.EventBus;
import unnamed.ImageLoader;
import unnamed.MediaPreviewHelper;
import unnamed.MediaPreviewItem;
import unnamed.UrlUtils;

public class MediaMsgHistoryFragment extends BaseFragment<FragmentMediaMsgHistoryBinding> {

    public String chatId;
    //展示的数据。
    public List<MsgBean> messages = new ArrayList<>();
    public MediaMsgHistoryAdapter adapter;
    //群聊？
    public boolean groupHistory;
    //filter的用户。
    public List<ChatHistoryFilterManager.FilterItem> selectedUsers = new ArrayList<>();
    //filter的用户id。
    public Set<String> selectedUserIds = new HashSet<>();

    /**
     * Preview entries at the same indexes as messages; null means they must be rebuilt from the
     * current messages on the next tap.
     */
    public List<MediaPreviewItem> mediaItems;

    @Override
    public void initData() {
        chatId = getArguments().getString("chatId");
        groupHistory = getArguments().getBoolean("isGroupHistory", false);
        // The filter row is shown only when isCloseSearchUser is true; the default of false hides
        // it.
        boolean isCloseSearchUser = getArguments().getBoolean("isCloseSearchUser",
                false);
        //隐藏搜索用户的逻辑。
        binding.llFilter.setVisibility(isCloseSearchUser ? View.VISIBLE : View.GONE);
        // The adapter holds this exact messages list, so later updates must change it in place
        // rather than assign a new list.
        adapter = new MediaMsgHistoryAdapter(R.layout.item_chat_history_for_media,
                messages);
        View emptyView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_chat_hist_no_data, null);
        adapter.setEmptyView(emptyView);
        binding.chatHistoryMediaRv.setAdapter(adapter);
        // The first query runs with an empty selectedUserIds set.
        loadMessages();
    }

    public static MediaMsgHistoryFragment newInstance(String chatId,
                                                      boolean isGroup, boolean isCloseSearchUser) {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putBoolean("isGroupHistory", isGroup);
        bundle.putBoolean("isCloseSearchUser", isCloseSearchUser);
        MediaMsgHistoryFragment mediaMsgHistoryFragment = new MediaMsgHistoryFragment();
        mediaMsgHistoryFragment.setArguments(bundle);
        return mediaMsgHistoryFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_msg_history;
    }

    public final void loadMessages() {
        // The live selectedUserIds set is passed, and results arrive in refreshMessages.
        AppSession.getInstance().queryMediaMessages(chatId, 0, selectedUserIds, this::refreshMessages);
    }

    private void refreshMessages(List data) {
        // Clearing and refilling keeps the list instance the adapter holds.
        messages.clear();
        // This reverses the delivered list in place, so rows show in the opposite order to the
        // query result.
        Collections.reverse(data);
        messages.addAll(data);
        // 预览列表需要按新数据重建。
        mediaItems = null;
        adapter.notifyDataSetChanged();
    }

    /*
      8.选择用户。
     */
    private void openSelectUser(View v) {
        // Copies the current ids into the shared manager before the selection screen starts.
        ChatHistoryFilterManager.getInstance().setSelectedUserIds(selectedUserIds);
        Intent intent = new Intent(getActivity(), ChatHisSelectUserActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", groupHistory);
        intent.putExtra("hisType", 1);
        startActivity(intent);
    }

    /*
    9.选中了用户。
     */
    private void onSelectedUserResult(Object o) {
        // The field is replaced by the manager's list, which may be null.
        selectedUsers = ChatHistoryFilterManager.getInstance().getSelectedUsers();
        // An empty selection returns early and leaves the id set and the shown rows as they were.
        if (selectedUsers == null || selectedUsers.size() == 0) {
            return;
        }
        ChatHistoryFilterManager.FilterItem showItem;
        // The avatar of the last chosen user is shown; for example, with 3 users the last one's
        // avatar appears with "+2".
        if (selectedUsers.size() == 1) {
            showItem = selectedUsers.get(0);
            binding.tvTipsMore.setVisibility(View.GONE);
        } else {
            showItem = selectedUsers.get(selectedUsers.size() - 1);
            binding.tvTipsMore.setVisibility(View.VISIBLE);
            binding.tvTipsMore.setText("+" + (selectedUsers.size() - 1));
        }
        binding.tvReset.setVisibility(View.VISIBLE);
        String url = showItem.getAvatar();
        ImageLoader.getInstance().load(url).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(binding.ivArrow);
        // The manager's filter is cleared only after its users have been copied into
        // selectedUsers.
        ChatHistoryFilterManager.getInstance().clearFilter();
        // The id set is rebuilt from scratch, so users who were deselected drop out of the next
        // query.
        selectedUserIds.clear();
        for (ChatHistoryFilterManager.FilterItem item : selectedUsers) {
            selectedUserIds.add(item.getUserId());
        }
        loadMessages();
    }

    @Override
    public void initListeners() {
        /*
          8.选中了用户。
         */
        EventBus.getInstance().with("chatHisMediaSelectUser").observe(this, o -> onSelectedUserResult(o));
        setOnClick(binding.llSelectUser, v -> {
            openSelectUser(v);
        });
        setOnClick(binding.tvReset, v -> {
            resetFilter(v);
        });
        // The click position maps straight to a preview index because mediaItems mirrors messages
        // in order.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (mediaItems == null) {
                mediaItems = new ArrayList<>();
                for (MsgBean msgBean : messages) {
                    // Any type other than TYPE_VIDEO is passed with isVideo false.
                    boolean isVideo = msgBean.getMessageType() == MsgBean.TYPE_VIDEO;
                    MediaPreviewItem mediaItem = new MediaPreviewItem(UrlUtils.getFullUrl(msgBean.getThumbPath()),
                            UrlUtils.getFullUrl(msgBean.getFilePath()), isVideo);
                    mediaItems.add(mediaItem);
                }
            }
            MediaPreviewHelper.open(getActivity(), mediaItems, position);
        });
    }

    private void resetFilter(View v) {
        // Emptying both collections, restoring the arrow icon and hiding the count makes the next
        // query run without a sender filter.
        selectedUserIds.clear();
        selectedUsers.clear();
        binding.tvReset.setVisibility(View.GONE);
        binding.ivArrow.setImageResource(R.drawable.icon_arrow_down);
        binding.tvTipsMore.setVisibility(View.GONE);
        loadMessages();
    }
}
