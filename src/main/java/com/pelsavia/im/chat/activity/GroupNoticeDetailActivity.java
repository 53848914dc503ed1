/*
 * Shows one group notice: launched with a chat id, notice id and group role, it fetches the notice
 * through AppSession, fills in the author name, content, time, pinned label and avatar, and lets
 * managers edit or delete it. The fetched notice is kept in the notice field, and the edit and
 * delete actions both check it before doing anything. A failed fetch still runs bindNotice, so the
 * screen shows empty fields. A successful delete posts true on the "updateGroupNotice" channel
 * before the screen closes, and the list screen observes that channel to refresh itself.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityGroupNoticeDetailBinding;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.text.SimpleDateFormat;

import unnamed.ActionCallback;
import unnamed.AppSession;
import unnamed.ErrorMapper;
import unnamed.EventBus;
import unnamed.ImageLoader;
import unnamed.JsonUtil;
import unnamed.NoticeCallback;
import unnamed.NoticeContentFormatter;
import unnamed.RtlUtils;
import unnamed.ToastUtils;

public class GroupNoticeDetailActivity extends BaseActivity<ActivityGroupNoticeDetailBinding> {
    public String chatId;
    public String noticeId;
    public int groupRole;
    public boolean canManage;
    public boolean isRtl;
    public GroupEntity.GroupNoticeDTO notice;

    public static void start(Context context, String chatId, String noticeId, int groupRole) {
        Intent intent = new Intent(context, GroupNoticeDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("groupRole", groupRole);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        noticeId = getIntent().getStringExtra("noticeId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        // Any role other than 0 counts as a manager. Role 0 is also the default when the extra is
        // missing, and it hides the modify and delete buttons.
        canManage = groupRole != 0;
        setupViews();
        loadNotice();
    }

    @Override
    public void onEvent() {
        click(mBinding.btModify, this::onModifyClick);
        click(mBinding.btDelete, this::onDeleteClick);
    }

    public final void setupViews() {
        setTitle(getString(R.string.group_notice));
        // INVISIBLE rather than GONE keeps the button's space in the layout for non-managers.
        mBinding.btModify.setVisibility(canManage ? View.VISIBLE : View.INVISIBLE);
        mBinding.btDelete.setVisibility(canManage ? View.VISIBLE : View.INVISIBLE);
        // The RTL check only decides which background the pinned label uses.
        isRtl = RtlUtils.isRtl(this);
        if (isRtl) {
            mBinding.tvTop.setBackgroundResource(R.drawable.bg_item_ac_group_notice_list_rv_top_rtl);
        } else {
            mBinding.tvTop.setBackgroundResource(R.drawable.bg_item_ac_group_notice_list_rv_top);
        }
    }

    public final void loadNotice() {
        showLoadingDialog("");
        AppSession.getInstance().getGroupNotice(chatId, noticeId, new NoticeCallback() {
            @Override
            public void onSuccess(GroupEntity.GroupNoticeDTO notice) {
                hideDialog();
                GroupNoticeDetailActivity.this.notice = notice;
                bindNotice();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                hideDialog();
                // Here notice is still null, so binding fills every text view with empty text and
                // the avatar with its fallback instead of leaving layout defaults.
                bindNotice();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(errCode, errMsg));
            }
        });
    }

    public final void bindNotice() {
        mBinding.tvName.setText(notice == null ? "" : notice.getNoticeCreateNickName());
        mBinding.tvContent.setText(NoticeContentFormatter.format(notice));
        // The create time is read as epoch milliseconds and formatted with the device's default
        // time zone.
        mBinding.tvTime.setText(notice == null ? "" : TimeUtils.millis2String(notice.getCreateTime(), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")));
        // The pinned label shows only when topStatus is exactly 1. Any other value, or a missing
        // notice, removes it from the layout with GONE.
        mBinding.tvTop.setVisibility(notice != null && notice.getTopStatus() == 1 ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().load(notice == null ? "" : notice.getUserHeader())
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .circleCrop(true)
                .into(mBinding.ivAvatar);
    }

    private void onModifyClick(View v) {
        openEditor();
    }

    private void onDeleteClick(View v) {
        deleteNotice();
    }

    public final void openEditor() {
        // Before a fetch succeeds, or after one fails, the modify button does nothing.
        if (notice == null) {
            return;
        }
        String noticeId = notice.getNoticeId();
        // The editor receives the whole notice as JSON so it can prefill its fields, plus the
        // notice's own id.
        String json = JsonUtil.getInstance().toJson(notice);
        GroupNoticeActivity.start(this, chatId, groupRole, json, noticeId);
    }

    public final void deleteNotice() {
        if (notice == null) {
            return;
        }
        showLoadingDialog("");
        // The delete request uses the noticeId from the launch intent, not notice.getNoticeId().
        AppSession.getInstance().deleteGroupNotice(chatId, noticeId, new ActionCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
                ToastUtils.show(getString(R.string.publish_delete_success));
                // The update is posted before finish() so the list screen refreshes once this
                // screen closes.
                EventBus.getInstance().with("updateGroupNotice").setValue(true);
                finish();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(errCode, errMsg));
            }
        });
    }

}
