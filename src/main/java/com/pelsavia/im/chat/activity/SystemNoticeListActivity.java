/*
 * Lists the system notices of one conversation and supports bulk deletion. The messages list is
 * shared with the adapter, so every change to it is followed by an adapter notify call. AppSession
 * feeds the list through two listeners: history loads replace the list, and live messages are
 * appended or, for recalls, removed. Both listeners are registered in initView and removed in
 * onDestroy with the same conversation id. The title-bar button first enters select mode, then
 * asks to confirm deleting the selection, and the delete result removes rows by fingerprint.
 * Tapping a row outside select mode parses its JSON content and opens the detail screen.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.base.view.custom.RecycleViewDivider;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.SystemNoticeAdapter;
import com.pelsavia.im.chat.databinding.ActivityGroupSendListBinding;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.pelsavia.imsdk.netty.model.SystemNoticeMessage;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppSession;
import unnamed.HistoryListener;
import unnamed.JsonUtil;
import unnamed.MessageListener;
import unnamed.MessageViewType;
import unnamed.ToastUtils;

public class SystemNoticeListActivity extends BaseActivity<ActivityGroupSendListBinding> {

    public SystemNoticeAdapter adapter;
    public String conversationId;

    /**
     * Keeps the last positive unread count from a history load and passes it into every later
     * loadHistory call.
     */
    public int unreadCount = 0;

    /**
     * The adapter is built on this very list instance; copy-on-write gives iterators a snapshot,
     * so callbacks can change the list while it is being read.
     */
    public final List<MsgBean> messages = new CopyOnWriteArrayList<>();

    public static void start(Context context, String conversationId) {
        Intent intent = new Intent(context, SystemNoticeListActivity.class);
        intent.putExtra("id", conversationId);
        context.startActivity(intent);
    }

    public MessageListener newMessageListener = new MessageListener() {
        @Override
        public void onNewMessage(MsgBean msg, String conversationId) {
            // message type 9 removes the referenced message from the list
            if (msg.getMessageType() == MessageViewType.TYPE_RECALL) {
                removeByMsgId(msg.getsMsgId());
                return;
            }
            // New messages go to the end, so the inserted position is the last index, e.g. size 5
            // after adding means index 4.
            messages.add(msg);
            mBinding.rv.invalidateItemDecorations();
            adapter.notifyItemInserted(messages.size() - 1);
            // In select mode the view is not scrolled, so the user's place while choosing rows is
            // kept.
            if (!adapter.isSelectMode()) {
                mBinding.rv.smoothScrollToPosition(messages.size() - 1);
            }
        }
    };
    public HistoryListener historyListener = new HistoryListener() {

        @Override
        public void onHistoryLoaded(List<MsgBean> sessionList, int unreadCount) {
            // A zero count leaves the earlier value in place instead of resetting it.
            if (unreadCount > 0) {
                SystemNoticeListActivity.this.unreadCount = unreadCount;
            }
            // Captured before clearing: only the first load, when the list was empty, jumps to the
            // newest item; later refreshes keep the scroll position.
            boolean isEmpty = messages.isEmpty();
            messages.clear();
            SystemNoticeListActivity.this.adapter.notifyDataSetChanged();
            // The list is replaced by sessionList as a whole, not merged with older rows.
            messages.addAll(0, sessionList);
            adapter.notifyDataSetChanged();
            mBinding.refreshLayout.finishRefresh();
            // An empty result stops here, after the refresh spinner has been stopped.
            if (messages.size() - 1 < 0) {
                return;
            }
            if (isEmpty) {
                mBinding.rv.scrollToPosition(messages.size() - 1);
            }
            // The newest row, e.g. index 19 of 20, is passed with its real sender uid to
            // AppSession's sender lookup.
            MsgBean messageBean = adapter.getItem(messages.size() - 1);
            AppSession.getInstance().loadMessageSender(messageBean,
                    messageBean.getFromRealUid(), conversationId, false, SystemNoticeListActivity::onSenderLoaded);
        }

        @Override
        public void onLoadFinished(List<MsgBean> list, boolean finished) {
            mBinding.refreshLayout.finishRefresh();
        }

        @Override
        public void onEmpty() {

        }
    };

    private static void onSenderLoaded(String fp, boolean found) {
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_system_notice_title));
        showRightTv(true);
        setRightTvText(getString(R.string.chat_message_menu_delete));
        setRightTvTextSize(14);

        conversationId = getIntent().getStringExtra("id");

        // The adapter gets the messages list itself, which is why the listeners notify it after
        // each change.
        adapter = new SystemNoticeAdapter(R.layout.item_system_notice, messages);

        mBinding.rv.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        mBinding.rv.setAdapter(adapter);

        // The history listener is added before loadHistory so the first result has a receiver; the
        // conversation is then marked read.
        AppSession.getInstance().addHistoryListener(conversationId, historyListener);
        AppSession.getInstance().loadHistory(conversationId, true, false, null, messages.size(), unreadCount);
        AppSession.getInstance().addNewMessageListener(conversationId, newMessageListener);
        AppSession.getInstance().markAsRead(conversationId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSession.getInstance().removeHistoryListener(conversationId, historyListener);
        AppSession.getInstance().removeNewMessageListener(conversationId, newMessageListener);
    }

    @Override
    public void onEvent() {
        click(mTvRightSubTitle, this::onDeleteClick);
        mBinding.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With no rows, history loads without an anchor; otherwise it is anchored on
                // messages.get(0), the oldest row shown.
                if (messages.isEmpty()) {
                    AppSession.getInstance().loadHistory(conversationId, false, false,
                            null, messages.size(), unreadCount);
                } else {
                    AppSession.getInstance().loadHistory(conversationId, false, false,
                            SystemNoticeListActivity.this.messages.get(0), messages.size(), unreadCount);
                }
            }
        });
        adapter.setOnSelectChangeListener(new SystemNoticeAdapter.OnSelectChangeListener() {
            @Override
            public void onSelectChanged(int selectedCount) {
                // The right button reads "done" while at least one row is selected and "delete"
                // otherwise.
                if (selectedCount > 0) {
                    setRightTvText(getString(R.string.chat_contacts_select_done));
                } else {
                    setRightTvText(getString(R.string.chat_message_menu_delete));
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view,
                                    int position) {
                if (SystemNoticeListActivity.this.adapter.isSelectMode()) {
                    // The click position indexes the shared messages list; a null entry is
                    // ignored.
                    MsgBean message = messages.get(position);
                    if (message == null) {
                        return;
                    }
                    SystemNoticeListActivity.this.adapter.toggleSelect(message);
                } else {
                    MsgBean bean = messages.get(position);
                    if (bean == null) return;
                    // The row content is JSON for a SystemNoticeMessage, whose title, notice text
                    // and comma-separated images go to the detail screen.
                    SystemNoticeMessage systemNoticeMessage = JsonUtil.getGson().fromJson(bean.getContent(), SystemNoticeMessage.class);
                    SystemNoticeDetailActivity.start(SystemNoticeListActivity.this,
                            systemNoticeMessage.getTitle(), systemNoticeMessage.getNotice(), systemNoticeMessage.getImages());
                }
            }
        });
    }

    /**
     * Does nothing on an empty list; with no selection it enters select mode, and with a selection
     * it asks for confirmation.
     */
    private void onDeleteClick(View view) {

        if (messages.isEmpty()) return;

        List<MsgBean> selectedMessages = adapter.getSelectedMessages();

        if (selectedMessages != null && !selectedMessages.isEmpty()) {
            showDeleteConfirm(selectedMessages);
        } else {
            adapter.enterSelectMode();
        }
    }

    @Override
    public boolean onHandleOnBackPressed() {
        if (adapter.isSelectMode()) {
            exitSelectMode();
            return true;
        }
        super.onBackPressed();
        return false;
    }

    public final void exitSelectMode() {
        if (adapter.isSelectMode()) {
            adapter.exitSelectMode();
        }
    }


    public final void showDeleteConfirm(List<MsgBean> selectedMessages) {

        CustomPopup popup = new CustomPopup(this,
                getResources().getString(R.string.system_notice_delete),
                getResources().getString(R.string.system_notice_delete_tip));
        // Tapping outside does not dismiss the popup, so only its buttons close it.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(popup)
                .show();
        // The confirm action deletes the selection captured when the dialog opened, not any later
        // selection.
        popup.setOnConfirmClickListener(() -> deleteSelected(selectedMessages));
    }

    private void deleteSelected(List<MsgBean> messages) {
        deleteMessages(messages);
    }

    public final void deleteMessages(List<MsgBean> messages) {
        // AppSession reports which fingerprints were deleted, and whether the delete succeeded,
        // through onDeleteResult.
        AppSession.getInstance().deleteMessages(messages, true, this::onDeleteResult);
    }

    private void onDeleteResult(List<String> deletedFps, boolean success) {
        // On success each returned fingerprint removes one row, then select mode ends; on failure
        // the selection stays and a toast is shown. The loading dialog is hidden in both cases.
        if (success) {
            // 删除成功：从 UI 中移除消息，并更新界面
            for (String fp : deletedFps) {
                removeByFingerprint(fp);
            }
            exitSelectMode();
        }else {
            // 删除失败：提示用户
            ToastUtils.show(R.string.chat_message_toast_delete_fail);
        }
        hideDialog(); // 隐藏加载框
    }

    /**
     * Scans from the newest row backwards and removes only the first match, then refreshes the
     * whole list; an empty fingerprint or an empty list does nothing.
     */
    public final void removeByFingerprint(String sFp) {
        if (TextUtils.isEmpty(sFp)) return;
        if (messages.isEmpty()) return;
        for (int index = messages.size() - 1; index >= 0; --index) {
            if (messages.get(index).getFp().equals(sFp)) {
                messages.remove(index);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Same scan by server message id, used when a recall message arrives; only the newest match is
     * removed.
     */
    public final void removeByMsgId(String sMsgId) {
        if (TextUtils.isEmpty(sMsgId)) return;
        if (messages.isEmpty()) return;
        for (int index = messages.size() - 1; index >= 0; --index) {
            if (messages.get(index).getsMsgId().equals(sMsgId)) {
                messages.remove(index);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
