/*
 * Lists a group's notices page by page and routes each row action to the editor, to a delete call
 * or to the detail screen. requestList posts GroupNoticeListApi with the current pageNumber and
 * pageSize. Page 1 replaces the adapter's rows and later pages are appended. Pull-to-refresh
 * resets pageNumber to 1, while load-more increments it first. Each row tap first re-fetches the
 * notice through fetchNoticeThen and runs its action only on success. Any true posted on
 * "updateGroupNotice", whether by a delete here or in the detail screen, triggers autoRefresh,
 * which reloads page 1.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.view.custom.xdivider.builder.XLinearBuilder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupNoticeListAdapter;
import com.pelsavia.im.chat.api.GroupNoticeListApi;
import com.pelsavia.im.chat.databinding.ActivityGroupNoticeListBinding;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.function.Function;

import unnamed.ActionCallback;
import unnamed.AppSession;
import unnamed.EventBus;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.JsonUtil;
import unnamed.NoticeCallback;
import unnamed.RequestHolder;
import unnamed.RtlUtils;
import unnamed.ToastUtils;
import unnamed.ErrorMapper;
import unnamed.UserManager;

public class GroupNoticeListActivity extends BaseActivity<ActivityGroupNoticeListBinding> {

    /**
     * These header views stay null until bindViews looks them up. onEvent registers clicks on
     * backView and rightView, so it relies on bindViews having run.
     */
    public ImageView backView;
    public TextView titleView;
    public TextView rightView;
    public String chatId;
    public int groupRole;
    public boolean canManage;
    public boolean isRtl;

    /**
     * 页号
     */
    public int pageNumber = 1;
    /**
     * 页大小
     */
    public int pageSize = 25;

    public GroupNoticeListAdapter adapter;
    public View emptyView;

    public static void start(Context context, String chatId, int groupRole) {
        Intent intent = new Intent(context, GroupNoticeListActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        // Any role other than 0, including a missing extra, counts as a manager. That decides the
        // add button here and, through the adapter constructor, the row buttons.
        canManage = groupRole != 0;
        bindViews();
        // initAdapter must come after bindViews, because the adapter is built with the isRtl value
        // that bindViews sets.
        initAdapter();
        requestList();
    }

    @Override
    public void onEvent() {
        click(backView, this::onBackClick);
        click(rightView, this::onAddClick);
        mBinding.srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 1 makes requestList replace the list instead of appending to
                // it.
                pageNumber = 1;
                requestList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is bumped before the request, so the response handler sees a
                // value above 1 and appends.
                pageNumber++;
                requestList();
            }
        });

        // The observer is tied to this activity's lifecycle, so it stops with the screen.
        EventBus.getInstance().with("updateGroupNotice", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // autoRefresh goes through the refresh listener above, so the list reloads from
                // page 1.
                mBinding.srl.autoRefresh();
            }
        });
    }

    public final void bindViews() {
        backView = mBinding.getRoot().findViewById(R.id.header_left_back_iv);
        titleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        rightView = mBinding.getRoot().findViewById(R.id.header_right_tv);
        titleView.setText(getString(R.string.group_notice));
        // GONE hides the add action completely for non-managers.
        rightView.setVisibility(canManage ? View.VISIBLE : View.GONE);
        rightView.setText(R.string.chat_new_group_send);
        rightView.setEnabled(true);
        isRtl = RtlUtils.isRtl(this);
    }

    public final void initAdapter() {
        adapter = new GroupNoticeListAdapter(isRtl, canManage);
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.addItemDecoration(new XLinearBuilder(this)
                .setColor(Color.TRANSPARENT)
                .setSpacing(10)
                .build());
        adapter.setOnItemChildClickListener(this::onItemChildClick);

        // The empty view is inflated with no parent and handed to the adapter, which shows it when
        // the list has no rows.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_chat_hist_no_data, null);
        TextView noDataTv = emptyView.findViewById(R.id.no_data_tv);
        noDataTv.setText(StringUtils.getString(R.string.chat_group_notice_list_empty_layout));
        adapter.setEmptyView(emptyView);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAddClick(View view) {
        // A null notice makes openEditor start the editor in create mode.
        openEditor(null);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // getItemOrNull guards against a position that no longer maps to a row.
        GroupEntity.GroupNoticeDTO notice = this.adapter.getItemOrNull(position);
        if (notice == null) {
            return;
        }

        if (view.getId() == R.id.bt_modify) {
            // Every row action re-fetches the notice first, so a notice removed elsewhere is
            // caught before acting. Edit uses the fetched copy, while delete and detail use the
            // list row (origin).
            fetchNoticeThen(notice, this::editFromList);
        } else if (view.getId() == R.id.bt_delete) {
            fetchNoticeThen(notice, n -> deleteFromList(notice, n));
        } else if (view.getId() == R.id.area) {
            fetchNoticeThen(notice, n -> viewDetail(notice, n));
        }
    }

    /**
     * The action is a Function returning Void so method references and lambdas can share one
     * signature. Each action simply returns null.
     */
    public final void fetchNoticeThen(GroupEntity.GroupNoticeDTO notice, Function<GroupEntity.GroupNoticeDTO, Void> action) {
        showLoadingDialog("");
        AppSession.getInstance().getGroupNotice(chatId, notice.getNoticeId(), new NoticeCallback() {
            @Override
            public void onSuccess(GroupEntity.GroupNoticeDTO notice) {
                hideDialog();
                action.apply(notice);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                hideDialog();
                // This error code gets its own tip and a list refresh. Any other code is turned
                // into a message by ErrorMapper.
                if (41034 == errCode) {
                    /*公告已删除*/
                    ToastUtils.show(R.string.chat_group_notice_tips_delete);
                    mBinding.srl.autoRefresh();
                } else {
                    ToastUtils.show(ErrorMapper.getInstance().getMessage(errCode, errMsg));
                }
            }
        });
    }

    private Void editFromList(GroupEntity.GroupNoticeDTO notice) {
        openEditor(notice);
        return null;
    }

    private Void deleteFromList(GroupEntity.GroupNoticeDTO origin, GroupEntity.GroupNoticeDTO notice) {
        deleteNotice(origin);
        return null;
    }

    private Void viewDetail(GroupEntity.GroupNoticeDTO origin, GroupEntity.GroupNoticeDTO notice) {
        openDetail(origin);
        return null;
    }

    public final void openEditor(GroupEntity.GroupNoticeDTO notice) {
        if (notice == null) {
            // Empty strings for the JSON and the id tell the editor there is no existing notice to
            // prefill.
            GroupNoticeActivity.start(this, chatId, groupRole, "", "");
        } else {
            String noticeId = notice.getNoticeId();
            String json = JsonUtil.getInstance().toJson(notice);
            // An existing notice is serialized in full so the editor can prefill it, and its id
            // goes along with it.
            GroupNoticeActivity.start(this, chatId, groupRole, json, noticeId);
        }
    }

    public final void openDetail(GroupEntity.GroupNoticeDTO notice) {
        if (notice == null) {
            return;
        }

        String noticeId = notice.getNoticeId();
        // Only the id is passed, and the detail screen fetches the notice again itself.
        GroupNoticeDetailActivity.start(this, chatId, noticeId, groupRole);
    }

    public final void deleteNotice(GroupEntity.GroupNoticeDTO notice) {
        if (notice == null) {
            return;
        }

        String noticeId = notice.getNoticeId();
        showLoadingDialog("");
        AppSession.getInstance().deleteGroupNotice(chatId, noticeId, new ActionCallback() {
            @Override
            public void onSuccess() {
                hideDialog();
                ToastUtils.show(getString(R.string.publish_delete_success));
                // The list is not edited locally. Posting the update makes this activity's own
                // observer refresh the list from page 1.
                EventBus.getInstance().with("updateGroupNotice").setValue(true);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                hideDialog();
                ToastUtils.show(ErrorMapper.getInstance().getMessage(errCode, errMsg));
            }
        });
    }

    public final void requestList() {
        // The request is tied to this activity, and the user's UID comes from the current login
        // model.
        HttpManager.postAsync(this, new GroupNoticeListApi()
                .setGroupId(chatId)
                .setUserUid(UserManager.getInstance().getLoginModel().getUserUID())
                .setPageNumber(pageNumber)
                .setPageSize(pageSize), new HttpCallback<HttpData<GroupNoticeListApi.Result>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<GroupNoticeListApi.Result> result) {
                if (result.getData() != null) {
                    if (pageNumber == 1) {
                        // On page 1 the server rows replace whatever the adapter held. On later
                        // pages the rows are appended and item decorations are recomputed for the
                        // new items.
                        adapter.setList(result.getData().getRows());
                    } else {
                        adapter.addData(result.getData().getRows());
                        mBinding.rv.invalidateItemDecorations();
                    }
                    mBinding.srl.finishRefresh();
                    // Example: page 2 × 25 = 50 against a total of 40 or 50 ends loading with no
                    // more data. A total of 60 leaves load-more enabled. When data is null, neither
                    // branch runs.
                    if (pageNumber * pageSize >= result.getData().getTotal()) {
                        mBinding.srl.finishLoadMoreWithNoMoreData();
                    } else {
                        mBinding.srl.finishLoadMore();
                    }
                }
            }
        });
    }

}
