/*
 * Lists a group chat's pinned messages and lets the user act on each. initView reads the chat id
 * and current user, builds the list, wires back, requests the pinned list and loads the group
 * entity in that order, since setupChatList needs chatId and requestTopList needs userUid. Results
 * land in topMessages, the same list the adapter was given, so clearing, refilling and notifying
 * shows new rows. The group entity arrives asynchronously and decides whether the user counts as
 * owner or admin; until then the role is 0. A status tap opens a popup whose completion reloads
 * the list, and a locate tap jumps into GroupChatActivity when the message is held locally.
 */
package com.pelsavia.im.chat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.view.custom.RecycleViewDivider;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupUpTopListAdapter;
import com.pelsavia.im.chat.databinding.ActivityGroupUpTopBinding;
import com.pelsavia.im.chat.utils.group_up_top.ApiKt;
import com.pelsavia.im.chat.view.CustomLinearLayoutManager;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.GroupCallback;
import unnamed.MessageManager;
import unnamed.ToastUtils;
import unnamed.UserManager;

/**
 * 群聊置顶消息列表
 */
@SuppressLint("SetTextI18n")
public class GroupUpTopActivity extends BaseActivity<ActivityGroupUpTopBinding> {

    public String chatId;
    public String userUid;
    public UserInfoApi.UserInfo userInfo;
    /**
     * Shared with the adapter by reference; being copy-on-write, iteration sees a stable snapshot
     * while the list is replaced.
     */
    public final List<MsgBean> topMessages = new CopyOnWriteArrayList<>();
    public GroupUpTopListAdapter topAdapter;

    /**
     * Null until getGroupInfo delivers; onLoaded and onUpdated both overwrite it.
     */
    public GroupEntity groupEntity;

    /**
     * 当前用户是否为群主/管理员
     */
    public boolean isGroupManager() {
        // Roles 1 and 2 count as manager; before the group entity arrives getGroupRole gives 0, so
        // this is false.
        return getGroupRole() == 1 || getGroupRole() == 2;
    }

    private void onBackClick(View v) {
        finish();
    }

    public final void loadChatId() {
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
    }

    /**
     * Returns null in place of a Unit value to satisfy the Kotlin function type the popup callback
     * expects.
     */
    private Unit reloadTopListOnStatus() {
        requestTopList();
        return null;
    }

    public final void initBackClick() {
        click(mBinding.headerLeftBackIv, this::onBackClick);
    }

    @Override
    public void onEvent() {

    }

    @Override
    public void initView() {
        loadChatId();
        loadCurrentUser();
        setupChatList();
        initBackClick();
        requestTopList();
        loadGroupEntity();
    }

    public int getGroupRole() {
        if (groupEntity != null) {
            return groupEntity.getUserGroupRole();
        } else {
            return 0;
        }
    }

    /**
     * Replaces the whole list and scrolls to the last row: with 3 items it scrolls to index 2, and
     * an empty result skips the scroll because the index would be -1.
     */
    private Unit onTopListLoaded(List list) {
        topMessages.clear();
        topMessages.addAll(list);
        topAdapter.notifyDataSetChanged();
        if (!topMessages.isEmpty()) {
            mBinding.chatRv.scrollToPosition(topMessages.size() - 1);
        }
        return null;
    }

    public final void requestTopList() {
        // userUid is an empty string when loadCurrentUser found no user info.
        ApiKt.requestGroupUpTopList(this, chatId, userUid, this::onTopListLoaded);
    }

    public final void setupChatList() {
        // Status taps go to handleUpTopStatus and locate taps open the chat screen at the message.
        topAdapter = new GroupUpTopListAdapter(topMessages, chatId, true, new GroupUpTopListAdapter.OnItemActionListener() {
            @Override
            public void onTopStatusClick(MsgBean msgBean) {
                handleUpTopStatus(msgBean);
            }

            @Override
            public void onLocateClick(MsgBean bean) {
                // Locating only works for a message MessageManager holds for this chat under its
                // fp; otherwise a toast is shown instead.
                if (MessageManager.getInstance().containsMessage(chatId, bean.getFp())) {
                    // Name and avatar are passed empty; chatId, fp and local send time tell the
                    // chat screen where to jump.
                    GroupChatActivity.startWithPosition(GroupUpTopActivity.this, chatId, "",
                            "", bean.getFp(), bean.getLocalSendTime());
                } else {
                    ToastUtils.show(R.string.message_not_found);
                }
            }
        });
        // loadCurrentUser runs before this in initView; with no user info the self avatar and
        // nickname are left unset.
        if (userInfo != null) {
            topAdapter.setSelfAvatar(userInfo.getAvatar());
            topAdapter.setSelfNickname(userInfo.getNickname());
        }
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.chatRv.setLayoutManager(layoutManager);
        mBinding.chatRv.setAdapter(topAdapter);
        mBinding.chatRv.addItemDecoration(new RecycleViewDivider(getApplicationContext(),
                LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        mBinding.chatRv.setHasFixedSize(true);
        // Removes any item animator, so notifyDataSetChanged redraws rows without change
        // animations.
        disableItemAnimator();
    }

    public static void start(Context context, String chatId) {
        // A null or empty chat id opens nothing.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        Intent intent = new Intent(context, GroupUpTopActivity.class);
        intent.putExtra("chatId", chatId);
        context.startActivity(intent);
    }

    public final void disableItemAnimator() {
        if (mBinding.chatRv.getItemAnimator() != null) {
            mBinding.chatRv.setItemAnimator(null);
        }
    }

    public final void loadCurrentUser() {
        userInfo = UserManager.getInstance().getUserInfo();
        userUid = userInfo == null ? "" : userInfo.getUserUid();
    }

    private Unit reloadTopListOnPop() {
        requestTopList();
        return null;
    }

    public final void handleUpTopStatus(MsgBean msgBean) {
        // While this switch is off, status taps do nothing.
        if (!AppConfig.groupUpTopEnabled) {
            return;
        }
        int status = msgBean.getCurrentGroupUpTopStatus();
        // Statuses 2 and 3 open the popup for anyone with the real manager flag; status 1 opens it
        // only for a manager with the flag true; any other status is ignored. Either popup reloads
        // the list when done.
        switch (status) {
            case 2:
            case 3:
                ApiKt.showGroupUpPop(this, status, isGroupManager(), chatId, userUid,
                        msgBean.getsMsgId(), this::reloadTopListOnStatus);
                break;
            case 1:
                if (isGroupManager()) {
                    ApiKt.showGroupUpPop(this, status, true, chatId, userUid,
                            msgBean.getsMsgId(), this::reloadTopListOnPop);
                }
                break;
            default:
                break;
        }
    }

    public final void loadGroupEntity() {
        // A failure leaves groupEntity null, so the user keeps being treated as neither owner nor
        // admin.
        AppSession.getInstance().getGroupInfo(chatId, new GroupCallback() {
            @Override
            public void onLoaded(GroupEntity groupEntity) {
                GroupUpTopActivity.this.groupEntity = groupEntity;
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onUpdated(GroupEntity groupEntity) {
                GroupUpTopActivity.this.groupEntity = groupEntity;
            }
        });
    }
}
