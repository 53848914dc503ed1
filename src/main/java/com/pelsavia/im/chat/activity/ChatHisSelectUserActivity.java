/*
 * Lets the user pick which chat participants a chat-history search is filtered by. initView reads
 * chatId, isGroup and hisType from the intent and takes the earlier chosen UIDs from
 * ChatHistoryFilterManager. It then loads the candidates: group members through AppSession and an
 * IO task, or, for a one-to-one chat, the other party from the contact DAO plus the logged-in
 * user. Candidates whose UID was chosen before start selected, and inviteAdapter's selected list
 * drives the horizontal head strip and the done button. Done writes the selection back to the
 * manager, posts an event keyed by hisType and finishes.
 */
package com.pelsavia.im.chat.activity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.ChatHisSelectUserHeadAdapter;
import com.pelsavia.im.chat.databinding.ActivityChatHisSelectUserBinding;
import com.pelsavia.imsdk.contact.adapter.ContactInviteAdapter;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ChatHistoryFilterManager;
import unnamed.AppSession;
import unnamed.ContactPinyinComparator;
import unnamed.ErrorMapper;
import unnamed.EventBus;
import unnamed.GroupMembersCallback;
import unnamed.GroupMembersListener;
import unnamed.ToastUtils;
import unnamed.UserManager;

/**
 * 查找聊天内容 - 选择用户
 */
public class ChatHisSelectUserActivity extends BaseActivity<ActivityChatHisSelectUserBinding> {

    /**
     * Conversation id from the intent; when it is null or empty, loadContacts loads nothing and
     * the list stays empty.
     */
    public String chatId;
    public boolean isGroup;
    /**
     * Picks the event key in onDoneClick: 1 gives the media key, 2 the file key, and any other
     * value the text key.
     */
    public int hisType;
    public ImageView backIv;
    public TextView titleTv;
    public TextView doneTv;
    public ContactInviteAdapter inviteAdapter;
    public ChatHisSelectUserHeadAdapter headAdapter;
    /**
     * Full sorted candidate list, shown whenever the search box is empty; it is replaced, never
     * merged, on each load.
     */
    public List<ContactEntity> contacts = new ArrayList<>();
    /**
     * Adapter data while a search is active; it is cleared at the start of every filterContacts
     * call and refilled by the in-memory or asynchronous path.
     */
    public List<ContactEntity> searchResults = new CopyOnWriteArrayList<>();
    /**
     * UIDs chosen in an earlier visit, read only by markSelected; a null set means nothing is
     * preselected.
     */
    public Set<String> selectedUids;

    /**
     * Uses inviteAdapter and headAdapter, so it needs initView to have created them already.
     */
    @Override
    public void onEvent() {
        click(backIv, this::onBackClick);
        click(doneTv, this::onDoneClick);
        mBinding.contactSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mBinding.clearIv.setVisibility(editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Clearing the box restores the full list without searching; any non-empty text,
                // even one character, runs a new filterContacts.
                if (editable.length() == 0) {
                    inviteAdapter.setList(contacts);
                } else {
                    filterContacts(editable.toString());
                }
            }
        });
        click(mBinding.clearIv, this::onClearClick);
        inviteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The position indexes whatever list the adapter shows now, either contacts or
                // searchResults.
                ContactEntity entity = inviteAdapter.getData().get(position);
                if (entity == null) {
                    return;
                }
                inviteAdapter.toggleSelected(entity, true);
                // Rebuilds the head strip and the done button from the adapter's selected list
                // after the toggle.
                updateSelectedState();
            }
        });
        headAdapter.setOnItemChildClickListener(this::onHeadItemChildClick);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        hisType = getIntent().getIntExtra("hisType", 0);

        backIv = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
        titleTv = mBinding.getRoot().findViewById(R.id.header_title_tv);
        doneTv = mBinding.getRoot().findViewById(R.id.header_right_tv);
        titleTv.setText(getString(R.string.ps_select));

        // 取出已选用户后清空筛选
        selectedUids = ChatHistoryFilterManager.getInstance().getSelectedUids();
        ChatHistoryFilterManager.getInstance().clearFilter();

        // Both adapters must exist before fetchData, because the one-to-one path calls
        // inviteAdapter.setList and updateSelectedState synchronously.
        initHeadAdapter();
        initAdapter();
        fetchData();
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onDoneClick(View view) {
        // Each selected contact becomes a FilterItem of UID, display name and avatar. The done
        // button is disabled at zero selections, so this list is not empty when a click reaches
        // here.
        List<ContactEntity> selectedList = inviteAdapter.getSelectedList();
        List<ChatHistoryFilterManager.FilterItem> items = new ArrayList<>();
        for (ContactEntity contact : selectedList) {
            items.add(new ChatHistoryFilterManager.FilterItem(
                    contact.getFriendUserUID(),
                    contact.getNickNameOrRemark(),
                    contact.getAvatar()));
        }
        ChatHistoryFilterManager.getInstance().saveFilterItems(items);

        // 按历史类型通知刷新
        String eventKey;
        // For example, hisType 2 posts "chatHisFileSelectUser", and 0 or 5 post
        // "chatHisTextSelectUser".
        switch (hisType) {
            case 1:
                eventKey = "chatHisMediaSelectUser";
                break;
            case 2:
                eventKey = "chatHisFileSelectUser";
                break;
            default:
                eventKey = "chatHisTextSelectUser";
                break;
        }
        // The posted value is an empty string; only the key tells listeners which history type to
        // refresh.
        EventBus.getInstance().with(eventKey).postValue("");

        finish();
    }

    private void onHeadItemChildClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
        // Only the delete button on a head item reacts; other child clicks are ignored.
        if (view.getId() == com.pelsavia.imsdk.contact.R.id.bt_delete) {
            ContactEntity removeUser = headAdapter.getData().get(position);
            headAdapter.remove(removeUser);
            // The contact is dropped from the adapter's selected list directly, so its row must be
            // redrawn to lose its selected look.
            inviteAdapter.getSelectedList().remove(removeUser);
            int index = inviteAdapter.getData().indexOf(removeUser);
            // The index is -1 when the removed user is not in the list shown now, for example when
            // the current search has filtered them out; then there is no row to redraw.
            if (index != -1) {
                inviteAdapter.notifyItemChanged(index);
            }
            updateSelectedState();
        }
    }

    private void onClearClick(View view) {
        mBinding.contactSearchEdt.setText("");
    }

    public final void initHeadAdapter() {
        // Starts with no data; updateSelectedState fills it from the selection.
        headAdapter = new ChatHisSelectUserHeadAdapter(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBinding.rvSelected.setLayoutManager(layoutManager);
        mBinding.rvSelected.setAdapter(headAdapter);
    }

    public final void initAdapter() {
        inviteAdapter = new ContactInviteAdapter(com.pelsavia.imsdk.contact.R.layout.item_contact_invite, false, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mBinding.recList.setLayoutManager(linearLayoutManager);
        mBinding.recList.setAdapter(inviteAdapter);
        mBinding.recList.setNestedScrollingEnabled(false);
        // With no item animator, rows redrawn by notifyItemChanged update without an animation.
        mBinding.recList.setItemAnimator(null);
    }

    public final void fetchData() {
        // The loading dialog appears only on the first load; each path through loadContacts hides
        // it again.
        if (contacts.size() == 0) {
            showLoadingDialog("");
        }
        loadContacts();
    }

    public final void loadContacts() {
        // Without a chat id, only the dialog is closed.
        if (TextUtils.isEmpty(chatId)) {
            hideDialog();
            return;
        }
        if (isGroup) {
            // Conversion of members runs on an IO thread. The dialog is hidden in the task's
            // onSuccess, and again by showContacts once the UI thread applies the list.
            AppSession.getInstance().getGroupMembers(chatId, new GroupMembersCallback() {
                @Override
                public void onSuccess(List<GroupMember> list) {
                    ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Void>() {
                        @Override
                        public Void doInBackground() {
                            applyGroupMembers(list);
                            return null;
                        }

                        @Override
                        public void onSuccess(Void unused) {
                            hideDialog();
                        }
                    });
                }

                @Override
                public void onFail(int code, String message) {
                    // A failed member fetch leaves the list empty and shows the mapped error text.
                    hideDialog();
                    ToastUtils.show(ErrorMapper.getInstance().getMessage(code, message));
                }
            });
        } else {
            // 单聊：本人 + 对方
            List<ContactEntity> personList = new ArrayList<>();
            // The other party is looked up as a friend of the logged-in user by chatId.
            String myUid = UserManager.getInstance().getLoginModel().getUserUID();
            ContactEntity otherUser = ContactDaoManager.getInstance().getFriend(myUid, chatId);
            markSelected(otherUser);
            personList.add(otherUser);

            // The logged-in user is added only when their info is loaded, so the list holds one or
            // two entries.
            UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (userInfo != null) {
                ContactEntity self = new ContactEntity();
                self.setFriendUserUID(userInfo.getUserUid());
                self.setNickname(userInfo.getNickname());
                self.setUserName(userInfo.getUserName());
                self.setAvatar(userInfo.getAvatar());
                self.generatePy();
                self.setRoleName(userInfo.getRoleName());
                self.setRoleNameEn(userInfo.getRoleNameEn());
                self.setRoleId(userInfo.getRoleId());
                personList.add(self);
                markSelected(self);
            }
            Collections.sort(personList, new ContactPinyinComparator());
            contacts.clear();
            contacts.addAll(personList);
            inviteAdapter.setList(contacts);
            hideDialog();
            updateSelectedState();
        }
    }

    /**
     * 将成员列表转换为 ContactEntity 并应用到 UI
     */
    public final void applyGroupMembers(List<GroupMember> members) {
        // With a null member list nothing changes: contacts and the adapter keep their previous
        // data.
        if (members == null) return;
        List<ContactEntity> list = new ArrayList<>();
        for (GroupMember member : members) {
            ContactEntity contact = new ContactEntity();
            contact.setAvatar(member.getUserAvatar());
            contact.setNickname(member.getRealShowName());
            contact.setFriendUserUID(member.getUserUid());
            contact.setRoleName(member.getRoleName());
            contact.setRoleNameEn(member.getRoleNameEn());
            contact.setHeadWearUrl(member.getHeadWearUrl());
            contact.generatePy();
            list.add(contact);
        }
        // The selection and the contacts are changed on the main thread, which reads them.
        ThreadUtils.runOnUiThread(() -> {
            list.forEach(this::markSelected);
            Collections.sort(list, new ContactPinyinComparator());
            contacts.clear();
            contacts.addAll(list);
            showContacts();
        });
    }

    /**
     * 根据 UID 判断是否已选
     */
    public final void markSelected(ContactEntity contact) {
        // A contact whose UID is in selectedUids is toggled into the adapter's selected list.
        // Other contacts are left as they are.
        if (selectedUids != null && selectedUids.contains(contact.getFriendUserUID())) {
            inviteAdapter.toggleSelected(contact, false);
        }
    }

    public final void filterContacts(String keyword) {
        // In a group the list stays empty until the asynchronous search result arrives.
        searchResults.clear();
        if (isGroup) {
            // 群聊搜索群成员
            AppSession.getInstance().searchGroupMembers(chatId, keyword, true, true, true, new GroupMembersListener() {
                @Override
                public void onMembersLoaded(List<GroupMember> members) {
                    loadMembersAsync(keyword, members);
                }
            });
        } else {
            // 单聊在内存中搜索
            List<ContactEntity> filtered = new ArrayList<>();
            for (ContactEntity contact : contacts) {
                // The match is a case-sensitive substring test on two display names: keyword "an"
                // matches "Jane", but "An" does not.
                if (contact.getNickNameOrRemark().contains(keyword)
                        || contact.getNickNameOrUserName().contains(keyword)) {
                    filtered.add(contact);
                }
            }
            // Matches keep the pinyin order of contacts.
            searchResults.addAll(filtered);
            inviteAdapter.setList(searchResults);
        }
    }

    /**
     * The IO thread builds new entries from the search hits. searchResults is a
     * CopyOnWriteArrayList and is filled on the main thread in onSuccess.
     */
    public final void loadMembersAsync(String keyword, List<GroupMember> members) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<List<ContactEntity>>() {
            @Override
            public List<ContactEntity> doInBackground() {
                List<ContactEntity> list = new ArrayList<>();
                // A null member list yields an empty result, which then clears the shown results.
                if (members == null) return list;
                for (GroupMember member : members) {
                    ContactEntity contact = new ContactEntity();
                    contact.setAvatar(member.getUserAvatar());
                    contact.setNickname(member.getRealShowName());
                    contact.setFriendUserUID(member.getUserUid());
                    contact.setRoleName(member.getRoleName());
                    contact.setRoleNameEn(member.getRoleNameEn());
                    contact.setHeadWearUrl(member.getHeadWearUrl());
                    contact.generatePy();
                    list.add(contact);
                }
                Collections.sort(list, new ContactPinyinComparator());
                return list;
            }

            @Override
            public void onSuccess(List<ContactEntity> result) {
                // Only the search for the text still in the box is listed, in place of the last.
                if (!keyword.equals(mBinding.contactSearchEdt.getText().toString())) {
                    return;
                }
                searchResults.clear();
                searchResults.addAll(result);
                inviteAdapter.setList(searchResults);
            }
        });
    }

    /**
     * Called on the UI thread after contacts has been replaced.
     */
    private void showContacts() {
        inviteAdapter.setList(contacts);
        hideDialog();
        updateSelectedState();
    }

    @SuppressLint("SetTextI18n")
    public final void updateSelectedState() {
        // At one or more selections, the done button is enabled, the strip is shown and the label
        // carries the count. At zero, the button is disabled, the strip is gone and the label is
        // the plain complete text.
        headAdapter.setList(inviteAdapter.getSelectedList());
        int selectedCount = inviteAdapter.getSelectedList().size();
        doneTv.setEnabled(selectedCount >= 1);
        mBinding.areaSelectRv.setVisibility(selectedCount >= 1 ? View.VISIBLE : View.GONE);
        if (selectedCount >= 1) {
            doneTv.setText(StringUtils.getString(R.string.chat_contacts_select_done_template, selectedCount));
        } else {
            doneTv.setText(StringUtils.getString(R.string.complete));
        }
    }
}
