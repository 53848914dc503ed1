/*
 * Shows a searchable list of text messages from one chat's history, optionally narrowed to chosen
 * senders. initData reads the arguments and builds the adapter over msgList, and initListeners
 * then wires the search field, buttons and the "chatHisTextSelectUser" channel, so initData must
 * run first because every listener uses adapter. Every query goes through search, which asks
 * AppSession for matches and passes them to showSearchResult; that method fills sender details,
 * replaces msgList's contents and refreshes the adapter. Sender choices travel through
 * ChatHistoryFilterManager: openSelectUser stores the current ids there, and refreshSelectedUser
 * reads them back when the channel fires.
 */
package com.pelsavia.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.ChatHisSelectUserActivity;
import com.pelsavia.im.chat.activity.FileHelperChatActivity;
import com.pelsavia.im.chat.activity.GroupChatActivity;
import com.pelsavia.im.chat.activity.SingleChatActivity;
import com.pelsavia.im.chat.adapter.TextMsgHistoryAdapter;
import com.pelsavia.im.chat.databinding.FragmentTextMsgHistoryBinding;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppSession;
import unnamed.ChatHistoryFilterManager;
import unnamed.EventBus;
import unnamed.ImageLoader;
import unnamed.SearchTextUtil;
import unnamed.UserManager;

public class TextMsgHistoryFragment extends BaseFragment<FragmentTextMsgHistoryBinding> {
    /**
     * The adapter is built over this list, so results are swapped in with clear and addAll
     * followed by notifyDataSetChanged instead of assigning a new list.
     */
    public List<MsgBean> msgList = new ArrayList<>();
    public TextMsgHistoryAdapter adapter;
    /**
     * Taken from the inflated empty view, so it can be null if that layout lacks the id; every use
     * checks for null first.
     */
    public TextView noDataTv;

    public String chatId;
    public String avatar;
    public boolean groupHistory;
    public boolean contactDisabled;
    public boolean fileHelperHistory;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_msg_history;
    }

    /**
     * Replaced by the manager's list in refreshSelectedUser, and emptied by resetFilter.
     */
    public List<ChatHistoryFilterManager.FilterItem> selectedFilters = new ArrayList<>();
    /**
     * Sender ids sent with every search. The text watcher and clearSearch treat an empty set as no
     * filter being active, and only then wipe the list.
     */
    public Set<String> selectedUserIds = new HashSet<>();

    /**
     * Runs when the selection screen posts on the event channel; the payload is ignored. A null or
     * empty selection returns early and leaves the current filter as it is. With three senders
     * picked, the last one's avatar is shown and the tip reads "+2".
     */
    private void refreshSelectedUser(Object o) {
        selectedFilters = ChatHistoryFilterManager.getInstance().getSelectedUsers();
        if (selectedFilters == null || selectedFilters.size() == 0) {
            return;
        }
        ChatHistoryFilterManager.FilterItem lastItem;
        if (selectedFilters.size() == 1) {
            lastItem = selectedFilters.get(0);
            binding.tvTipsMore.setVisibility(View.GONE);
        } else {
            lastItem = selectedFilters.get(selectedFilters.size() - 1);
            binding.tvTipsMore.setVisibility(View.VISIBLE);
            binding.tvTipsMore.setText("+" + (selectedFilters.size() - 1));
        }
        binding.tvReset.setVisibility(View.VISIBLE);
        // The avatar replaces the arrow icon in ivArrow; resetFilter puts the arrow back.
        ImageLoader.getInstance().load(lastItem.getAvatar()).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(binding.ivArrow);
        // The manager's selection is consumed here; openSelectUser writes selectedUserIds back
        // into it before the picker opens again.
        ChatHistoryFilterManager.getInstance().clearFilter();
        selectedUserIds.clear();
        for (ChatHistoryFilterManager.FilterItem item : selectedFilters) {
            selectedUserIds.add(item.getUserId());
        }
        // Unlike the other paths, a blank field still triggers a query here, with an empty
        // keyword, so a sender filter alone can list messages.
        String searchStr = binding.chatHistorySearchEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(searchStr)) {
            search(SearchTextUtil.formatKeyword(searchStr));
        } else {
            search(searchStr);
        }
    }

    /**
     * Every query also sends the current selectedUserIds, so keyword and sender filters always
     * combine.
     */
    public final void search(String s) {
        KeyboardUtils.hideSoftInput(binding.chatHistorySearchEdt);
        AppSession.getInstance().searchTextMsgHistory(chatId, s, 1, selectedUserIds,  msgList ->{
            showSearchResult(s, msgList);
        });
    }

    /**
     * The key goes to the adapter together with the results. The no-data text is only made visible
     * here, on an empty result, and is not hidden when results arrive.
     */
    private void showSearchResult(String key, List<MsgBean> msgList) {
        // Sender details are written into the returned beans before they are copied into msgList.
        fillSenderInfo(msgList);
        adapter.setSearchKey(key);
        this.msgList.clear();
        this.msgList.addAll(msgList);
        adapter.notifyDataSetChanged();
        if (this.msgList.size() == 0) {
            if (noDataTv != null) {
                noDataTv.setVisibility(View.VISIBLE);
                noDataTv.setText(R.string.chat_history_no_data_text);
            }
        }
    }

    private void openSelectUser(View v) {
        // Hands the current ids to the manager, which refreshSelectedUser later reads back and
        // clears.
        ChatHistoryFilterManager.getInstance().setSelectedUserIds(selectedUserIds);
        Intent intent = new Intent(getActivity(), ChatHisSelectUserActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("isGroup", groupHistory);
        intent.putExtra("hisType", 0);
        startActivity(intent);
    }

    /**
     * Clears both filter collections and restores the header. With a keyword present it queries
     * again without the sender filter; with a blank field it empties the list and hides the
     * no-data text without a query.
     */
    private void resetFilter(View v) {
        selectedUserIds.clear();
        selectedFilters.clear();
        binding.tvReset.setVisibility(View.GONE);
        binding.ivArrow.setImageResource(R.drawable.icon_arrow_down);
        binding.tvTipsMore.setVisibility(View.GONE);
        String searchStr = binding.chatHistorySearchEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(searchStr)) {
            search(SearchTextUtil.formatKeyword(searchStr));
        } else {
            msgList.clear();
            adapter.notifyDataSetChanged();
            if (noDataTv != null) {
                noDataTv.setVisibility(View.GONE);
            }
        }
    }

    private void clearSearch(View v) {
        // setText("") fires afterTextChanged, which already empties the list when no sender filter
        // is set; the check below repeats that condition. With a filter active, the previous
        // results stay.
        binding.chatHistorySearchEdt.setText("");
        if (binding.chatHistorySearchEdt.getText().toString().length() == 0 && selectedUserIds.size() == 0) {
            msgList.clear();
            adapter.notifyDataSetChanged();
            if (noDataTv != null) {
                noDataTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the matching chat screen at the tapped message, using its fp and local send time.
     * groupHistory is checked before fileHelperHistory, so a group history never opens the file
     * helper screen.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MsgBean msgBean = this.adapter.getItem(position);
        if (groupHistory) {
            GroupChatActivity.startWithPosition(getActivity(), chatId, "", "", msgBean.getFp(), msgBean.getLocalSendTime());
        } else {
            if (fileHelperHistory) {
                FileHelperChatActivity.startFileHelperChatAtPosition(getActivity(), chatId, "", "", msgBean.getFp(), msgBean.getLocalSendTime());
            } else {
                SingleChatActivity.startWithPosition(getActivity(), chatId, "", "", msgBean.getFp(), msgBean.getLocalSendTime());
            }
        }
    }

    /**
     * 填充最新的好友信息
     */
    public final void fillSenderInfo(List<MsgBean> msgList) {
        // Group histories are shown exactly as the search returned them.
        if (groupHistory) {
            return;
        }
        // Messages sent by the current user take their nickname and avatar from UserManager, with
        // disable status 0. Other senders are looked up in the friend table by the pair (own uid,
        // sender uid). Senders who are not friends are left unchanged.
        String uid = UserManager.getInstance().getUserInfo().getUserUid();
        for (MsgBean msgBean : msgList) {
            if (uid.equals(msgBean.getFromRealUid())) {
                msgBean.setFromNickName(UserManager.getInstance().getUserInfo().getNickname());
                msgBean.setFromAvatar(UserManager.getInstance().getUserInfo().getAvatar());
                msgBean.setFromDisableStatus(0);
            } else {
                ContactEntity contactEntity = ContactDaoManager.getInstance().getFriend(uid, msgBean.getFromRealUid());
                if (contactEntity != null) {
                    msgBean.setFromNickName(contactEntity.getNickNameOrRemark());
                    msgBean.setFromAvatar(contactEntity.getAvatar());
                    msgBean.setFromDisableStatus(contactEntity.getDisableStatus());
                }
            }
        }
    }

    /**
     * A blank field does nothing. A keyword that formats to an empty string shows the no-data text
     * without querying.
     */
    private void onSearchClick(View v) {
        KeyboardUtils.hideSoftInput(getActivity());
        String str = binding.chatHistorySearchEdt.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        String searchStr = SearchTextUtil.formatKeyword(str);
        if (TextUtils.isEmpty(searchStr)) {
            if (noDataTv != null) {
                noDataTv.setVisibility(View.VISIBLE);
                noDataTv.setText(R.string.chat_history_no_data_text);
            }
            return;
        }
        search(searchStr);
    }

    /**
     * The bundle keys must match the ones initData reads.
     */
    public static TextMsgHistoryFragment newInstance(String chatId, String avatar, boolean groupHistory, boolean contactDisabled, boolean fileHelperHistory, boolean isCloseSearchUser) {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putString("avatar", avatar);
        bundle.putBoolean("isGroupHistory", groupHistory);
        bundle.putBoolean("isContactDisabled", contactDisabled);
        bundle.putBoolean("isFileHelperHistory", fileHelperHistory);
        bundle.putBoolean("isCloseSearchUser", isCloseSearchUser);
        TextMsgHistoryFragment textMsgHistoryFragment = new TextMsgHistoryFragment();
        textMsgHistoryFragment.setArguments(bundle);
        return textMsgHistoryFragment;
    }

    @Override
    public void initData() {
        chatId = getArguments().getString("chatId");
        avatar = getArguments().getString("avatar");
        groupHistory = getArguments().getBoolean("isGroupHistory", false);
        contactDisabled = getArguments().getBoolean("isContactDisabled", false);
        fileHelperHistory = getArguments().getBoolean("isFileHelperHistory", false);
        boolean closeSearchUser = getArguments().getBoolean("isCloseSearchUser", false);
        // The sender filter bar is visible only when isCloseSearchUser is true.
        binding.llFilter.setVisibility(closeSearchUser ? View.VISIBLE : View.GONE);

        // groupHistory is passed to the adapter as well as used here.
        adapter = new TextMsgHistoryAdapter(R.layout.item_chat_history_for_text, msgList, groupHistory);
        adapter.setContactDisabled(contactDisabled);
        adapter.setAvatar(avatar);
        // Inflated with no parent. noDataTv starts hidden, so the empty view shows no text until a
        // search returns nothing.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_hist_no_data, null);
        noDataTv = emptyView.findViewById(R.id.no_data_tv);
        if (noDataTv != null) {
            noDataTv.setVisibility(View.GONE);
        }
        adapter.setEmptyView(emptyView);
        binding.chatHistoryTextRv.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        EventBus.getInstance().with("chatHisTextSelectUser").observe(this, o -> refreshSelectedUser(o));
        setOnClick(binding.llSelectUser, v -> openSelectUser(v));
        setOnClick(binding.tvReset, v -> resetFilter(v));
        setOnClick(binding.searchIv, v -> onSearchClick(v));
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        binding.chatHistorySearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE, unlike GONE, keeps the clear icon's space in the layout.
                binding.clearIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Emptying the field with no sender filter clears the results without a query;
                // with a filter active, the old results stay.
                if (s.length() == 0 && selectedUserIds.size() == 0) {
                    msgList.clear();
                    adapter.notifyDataSetChanged();
                    if (noDataTv != null) {
                        noDataTv.setVisibility(View.GONE);
                    }
                }
            }
        });
        setOnClick(binding.clearIv, v -> clearSearch(v));
        binding.chatHistorySearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An editor action reported with id 0 also starts a search. Returning true consumes
                // the action even when the field is blank.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    String str = binding.chatHistorySearchEdt.getText().toString().trim();
                    if (TextUtils.isEmpty(str)) {
                        return true;
                    }
                    // Same checks as onSearchClick, except that a blank field still consumes the
                    // action.
                    String searchStr = SearchTextUtil.formatKeyword(str);
                    if (TextUtils.isEmpty(searchStr)) {
                        if (noDataTv != null) {
                            noDataTv.setVisibility(View.VISIBLE);
                            noDataTv.setText(R.string.chat_history_no_data_text);
                        }
                    } else {
                        search(searchStr);
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
