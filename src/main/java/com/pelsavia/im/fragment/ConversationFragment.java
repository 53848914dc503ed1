/*
 * Messages tab fragment that shows the signed-in user's name, a file-helper entry, and one row per
 * recent conversation with its unread count and a total. Conversations come through
 * AppSession.loadConversations, whose onLoaded callback rebuilds the rows. initView loads them
 * once. onChanged is registered in initListeners and removed in onDestroyView, and it reloads the
 * list on any change or removal. Tapping a row opens group chat, the system notice list or single
 * chat.
 */
package com.pelsavia.im.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.im.chat.activity.FileHelperChatActivity;
import com.pelsavia.im.chat.activity.GroupChatActivity;
import com.pelsavia.im.chat.activity.SingleChatActivity;
import com.pelsavia.im.chat.activity.SystemNoticeListActivity;
import com.pelsavia.imsdk.db.greendao.ConversationEntity;

import java.util.List;

import chat.cekrpqgi.yvaol830c9.R;
import cn.pelsavia.im.databinding.FragmentConversationBinding;
import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.ConversationListener;
import unnamed.EventBus;
import unnamed.UserManager;

/** The messages tab: the user's name, the unread total, the file helper while it is on, and the recent chats, each with its unread count. */
public class ConversationFragment extends BaseFragment<FragmentConversationBinding> {
    /** The system account: its chat holds the system notices. */
    private static final String SYSTEM_UID = "10000";

    /**
     * Uses only the recent list. countTotal and the full list are not read, and the total shown is
     * summed from the recent rows instead.
     */
    private final ConversationListener onLoaded = new ConversationListener() {
        @Override
        public void onLoaded(int countTotal, List<ConversationEntity> all, List<ConversationEntity> recent) {
            showConversations(recent);
        }
    };

    /** Reloads the list on each change; removed with the view. */
    private final ConversationListener onChanged = new ConversationListener() {
        @Override
        public void onConversationChanged(boolean isFirst, boolean isUnread, boolean isTop, ConversationEntity entity) {
            // Ignores which conversation changed and reloads the whole list, passing true as
            // initView does.
            AppSession.getInstance().loadConversations(true, onLoaded);
        }

        @Override
        public void onConversationRemoved(ConversationEntity entity) {
            AppSession.getInstance().loadConversations(true, onLoaded);
        }
    };

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation;
    }

    @Override
    public void initView() {
        refreshUserInfo();
        AppSession.getInstance().loadConversations(true, onLoaded);
    }

    @Override
    public void initListeners() {
        AppSession.Config me = AppSession.getInstance().getConfig();
        // me is read once, when the listeners are set, so the uid and avatar passed to the file
        // helper chat are the ones from that moment.
        setOnClick(binding.tvFileHelper, v -> FileHelperChatActivity.startFileHelperChat(requireContext(), me.userUid, getString(R.string.contact_file_helper), me.avatar));
        // Visibility follows AppConfig.fileHelperSwitch each time a showFileHelper event arrives
        // while this fragment observes.
        EventBus.getInstance().with("showFileHelper").observe(this, e -> binding.tvFileHelper.setVisibility(AppConfig.fileHelperSwitch ? View.VISIBLE : View.GONE));
        AppSession.getInstance().addConversationListener(onChanged);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppSession.getInstance().removeConversationListener(onChanged);
    }

    /** Shows the user's nickname as the profile (else the sign-in) has it. */
    public void refreshUserInfo() {
        if (binding == null) {
            return;
        }
        UserInfoApi.UserInfo info = UserManager.getInstance().getUserInfo();
        LoginModel login = UserManager.getInstance().getLoginModel();
        // The profile nickname is used when it is non-empty. Otherwise the sign-in nickname is
        // used, or an empty name when neither model exists.
        String name = info != null && !TextUtils.isEmpty(info.getNickname()) ? info.getNickname() : login == null ? "" : login.getNickname();
        binding.tvUserName.setText(name);
    }

    /** Fetches the recent chats and their unread counts from the server again. */
    public void refreshUnreadCount() {
        AppSession.getInstance().loadConversations(false, onLoaded);
    }

    private void showConversations(List<ConversationEntity> recent) {
        if (binding == null) {
            return;
        }
        int unread = 0;
        // The rows are rebuilt from scratch on every load, so a reload never duplicates them.
        binding.llConversations.removeAllViews();
        for (ConversationEntity c : recent) {
            unread += c.unreadCount;
            TextView row = new TextView(requireContext());
            row.setPadding(24, 16, 24, 16);
            // Groups show their group name. Other chats show the nickname, falling back to
            // userName when the nickname is empty.
            String name = c.dialogType == ConversationEntity.DIALOG_GROUP ? c.groupName : TextUtils.isEmpty(c.nickname) ? c.userName : c.nickname;
            // Example: Alice with 3 unread shows "Alice (3)"; with 0 unread it shows just "Alice".
            row.setText(c.unreadCount > 0 ? name + " (" + c.unreadCount + ")" : name);
            row.setOnClickListener(v -> {
                // Group type is checked first, so a group whose peerUid equals SYSTEM_UID still
                // opens group chat.
                if (c.dialogType == ConversationEntity.DIALOG_GROUP) {
                    GroupChatActivity.startGroupChat(requireContext(), c.peerUid, name, c.avatar);
                } else if (SYSTEM_UID.equals(c.peerUid)) {
                    SystemNoticeListActivity.start(requireContext(), c.peerUid);
                } else {
                    SingleChatActivity.start(requireContext(), c.peerUid, name, c.avatar);
                }
            });
            binding.llConversations.addView(row);
        }
        binding.tvUnread.setText(getString(R.string.unread_total, unread));
    }
}
