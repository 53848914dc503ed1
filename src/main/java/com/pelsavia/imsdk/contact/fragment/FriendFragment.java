/*
 * Builds the contacts tab from ContactDaoManager's in-memory store: a new-friends count pushed in
 * through setApplyCount, buttons to the subset manager and the broadcast list, and one tappable
 * text row per friend. The friend rows are rebuilt from scratch on creation, on every onlineStatus
 * event and whenever the fragment is shown again.
 */
package com.pelsavia.imsdk.contact.fragment;

import android.text.TextUtils;
import android.widget.TextView;

import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.im.chat.activity.GroupSendListActivity;
import com.pelsavia.im.chat.activity.SingleChatActivity;
import com.pelsavia.imsdk.contact.activity.SubsetManagerActivity;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;

import chat.cekrpqgi.yvaol830c9.R;
import cn.pelsavia.im.databinding.FragmentFriendBinding;
import unnamed.EventBus;
import unnamed.UserManager;

/**
 * The contacts tab: new friend requests (their unseen count), the subsets and broadcasts screens,
 * and the friends with their presence (a tap opens the chat), read again on each presence change and each showing.
 */
public class FriendFragment extends BaseFragment<FragmentFriendBinding> {
    /**
     * Kept in a field because setApplyCount may run before the view exists; initView then shows
     * the stored value.
     */
    public int applyCount;

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_friend;
    }

    @Override
    public void initView() {
        showApplyCount();
        showFriends();
    }

    @Override
    public void initListeners() {
        setOnClick(binding.tvSubsets, v -> SubsetManagerActivity.startForModify(requireContext()));
        setOnClick(binding.tvBroadcasts, v -> GroupSendListActivity.open(requireContext()));
        // Bound to the fragment's lifecycle; the uid carried by the event is ignored and the whole
        // list is redrawn.
        EventBus.getInstance().with("onlineStatus").observe(this, uid -> showFriends());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            showFriends();
        }
    }

    public void setApplyCount(int count) {
        applyCount = count;
        showApplyCount();
    }

    private void showApplyCount() {
        if (binding != null) {
            binding.tvNewFriends.setText(getString(R.string.new_friends, applyCount));
        }
    }

    private void showFriends() {
        // With no view yet or no one signed in, nothing is drawn and the existing rows stay as
        // they were.
        if (binding == null || UserManager.getInstance().getLoginModel() == null) {
            return;
        }
        // Clears the old rows first so repeated calls do not pile up duplicates.
        binding.llFriends.removeAllViews();
        // Rows follow the order of the store's map, with no sorting.
        for (ContactEntity friend : ContactDaoManager.getInstance().getFriends(UserManager.getInstance().getLoginModel().getUserUID())) {
            TextView row = new TextView(requireContext());
            row.setPadding(24, 16, 24, 16);
            // A non-empty remark wins over the nickname; the same name is passed to the chat
            // screen.
            String name = TextUtils.isEmpty(friend.remarks) ? friend.nickname : friend.remarks;
            row.setText(friend.onlineStatus == 1 ? getString(R.string.friend_online, name) : name);
            setOnClick(row, v -> SingleChatActivity.start(requireContext(), friend.friendUserUID, name, friend.avatar));
            binding.llFriends.addView(row);
        }
    }
}
