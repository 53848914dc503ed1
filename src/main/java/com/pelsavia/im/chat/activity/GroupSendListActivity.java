/*
 * Shows the current user's mass-sent messages as a paged list with the newest page at the bottom,
 * and turns taps inside a row into a recipient list, a media preview, a file detail screen, a
 * delete request or a reopened send screen. initView sets up the title button, adapter and
 * listeners, then fetches page 1 through loadMessages. Each pull-to-refresh raises pageNumber and
 * puts the returned older page above the rows already shown. pageNumber is shared state: onFail
 * steps it back, and onSendResult resets it to 1 whenever GroupSendActivity returns RESULT_OK. The
 * upload permission is read at start and read again on every "updateChatUpFile" event, updating
 * both the title button and the adapter.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.view.custom.RecycleViewDivider;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupSendAdapter;
import com.pelsavia.im.chat.api.GroupSendDeleteApi;
import com.pelsavia.im.chat.api.GroupSendMessagesApi;
import com.pelsavia.im.chat.databinding.ActivityGroupSendListBinding;
import com.pelsavia.im.chat.view.CustomLinearLayoutManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventBus;
import unnamed.UserManager;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.PlaySettingUtil;
import unnamed.MediaPreviewItem;
import unnamed.ToastUtils;
import unnamed.RequestHolder;
import unnamed.JsonUtil;
import unnamed.MediaPreviewHelper;

public class GroupSendListActivity extends BaseActivity<ActivityGroupSendListBinding> {

    public CustomLinearLayoutManager layoutManager;
    public int pageSize = 15;
    /**
     * 1-based page index. Page 1 replaces the whole list and any higher page is inserted above it.
     */
    public int pageNumber = 1;

    /**
     * Empty string when no user info is cached. It is sent with every list and delete request and
     * handed to the adapter.
     */
    public String userUid;

    public GroupSendAdapter sendAdapter;

    public static void open(Context context) {
        Intent intent = new Intent(context, GroupSendListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {

        setTitle(getString(R.string.menu_group_send));

        // Only the exact string "true" counts; null or any other value hides the title button and
        // tells the adapter uploads are off.
        boolean uploadEnabled = "true".equals(UserManager.getInstance().getUploadFilePermission());
        showRightTv(uploadEnabled);
        // Styled even while hidden, as the update event may show it later.
        mTvRightSubTitle.setBackgroundResource(R.drawable.selector_title_right_btn);
        mTvRightSubTitle.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
        setRightTvText(getString(R.string.chat_new_group_send));
        setRightTvTextSize(14);

        layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mBinding.rv.setLayoutManager(layoutManager);

        final UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userUid = (userInfo != null) ? userInfo.getUserUid() : "";

        // Read once here and passed to the adapter at construction. Nothing in this class reads it
        // again.
        boolean isCellularCanPlay = PlaySettingUtil.isCellularPlayEnabled(this);

        mBinding.rv.addItemDecoration(new RecycleViewDivider(
                getApplicationContext(), RecyclerView.VERTICAL, R.drawable.divider_chat, true));

        sendAdapter = new GroupSendAdapter(R.layout.item_group_send_list, userUid, isCellularCanPlay, uploadEnabled);
        mBinding.rv.setAdapter(sendAdapter);

        // Inflated without a parent. Its text view is hidden, so an empty list shows the layout
        // with no message.
        View notDataView = LayoutInflater.from(this).inflate(R.layout.layout_chat_hist_no_data, null);
        final TextView noDataTv = notDataView.findViewById(R.id.no_data_tv);
        if (noDataTv != null) {
            noDataTv.setVisibility(View.GONE);
        }
        sendAdapter.setEmptyView(notDataView);

        // Pulling down loads the next (older) page
        mBinding.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Raised before the request goes out, so the request asks for the next older page.
                // onFail lowers it again.
                pageNumber++;
                loadMessages();
            }
        });

        // The list is still empty here. onSucceed repeats this scroll once page 1 has arrived.
        mBinding.rv.scrollToPosition(sendAdapter.getItemCount() - 1);

        // Captured once. Any media name not starting with "http" gets this prefix.
        final String urlPrefix = UserManager.getInstance().getUrlPrefix();

        sendAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                final int id = view.getId();

                GroupSendMessagesApi.Result.RecordsBean item = sendAdapter.getItem(position);

                // Type 0 lists every recipient of the task and type 1 only the failed ones. The
                // label and task ids are passed as strings.
                if (id == R.id.recipients_all_tv) {
                    GroupSendMemberActivity.open(GroupSendListActivity.this, 0,
                            String.valueOf(item.getLabelId()), String.valueOf(item.getId()));
                } else if (id == R.id.error_list_tv) {
                    GroupSendMemberActivity.open(GroupSendListActivity.this, 1,
                            String.valueOf(item.getLabelId()), String.valueOf(item.getId()));
                } else if (id == R.id.content_iv || id == R.id.player_iv) {
                    MediaPreviewItem previewItem;
                    List<MediaPreviewItem> list = new ArrayList<>();
                    // Message type 1 is an image, anything else is treated as a video
                    if (item.getMtype() == 1) {
                        GroupSendMessagesApi.ImageBody body = JsonUtil.getGson().fromJson(item.getBody(), GroupSendMessagesApi.ImageBody.class);

                        // Falls back to the full image name when iImg is empty or the literal text
                        // "null". For example, with iImg "null" and name "a.jpg", both tUrl and
                        // bUrl become urlPrefix + "a.jpg".
                        String thumbUrl = body.getiImg();

                        if (TextUtils.isEmpty(thumbUrl) || "null".equals(thumbUrl)) {
                            thumbUrl = body.getName();
                        }
                        String chatBodyName = body.getName();

                        // The "http" check also accepts "https" URLs, which are used unchanged.
                        String tUrl = thumbUrl.startsWith("http") ? thumbUrl : urlPrefix + thumbUrl;
                        String bUrl = chatBodyName.startsWith("http") ? chatBodyName : urlPrefix + chatBodyName;
                        // The third argument is false for an image and true for the video case
                        // below.
                        previewItem = new MediaPreviewItem(tUrl, bUrl, false);

                    } else {
                        // For videos, name is the playable file and cImg is the thumbnail. Both
                        // get the same prefix rule.
                        GroupSendMessagesApi.VideoBody body = JsonUtil.getGson().fromJson(item.getBody(), GroupSendMessagesApi.VideoBody.class);
                        String bUrl = body.getName();
                        bUrl = bUrl.startsWith("http") ? bUrl : urlPrefix + bUrl;
                        String tUrl = body.getcImg();
                        tUrl = tUrl.startsWith("http") ? tUrl : urlPrefix + tUrl;
                        previewItem = new MediaPreviewItem(tUrl, bUrl, true);
                    }
                    list.add(previewItem);
                    // The preview always holds a single item, so the start index is 0.
                    MediaPreviewHelper.open(GroupSendListActivity.this, list, list.size() - 1);
                } else if (id == R.id.file_view) {
                    GroupSendMessagesApi.FileBody fileBody = JsonUtil.getGson().fromJson(item.getBody(), GroupSendMessagesApi.FileBody.class);
                    CommonFileDetailActivity.launch(GroupSendListActivity.this,
                            fileBody.getName(), fileBody.getPath(), fileBody.getSize());
                } else if (id == R.id.bt_remove) {
                    // The row is taken at click time and removed only after the server answers
                    // true.
                    requestDelete(position);
                } else {
                    // Any other child view reopens the send screen with this record. Its result is
                    // handled by onSendResult.
                    sendLauncher.launch(GroupSendActivity.createIntent(GroupSendListActivity.this, item));
                }
            }
        });

        loadMessages();

        // Bound to this activity through observe(this, …). The event payload is ignored and only
        // the stored permission is read again.
        EventBus.getInstance().with("updateChatUpFile").observe(this, this::onUploadStateChanged);
    }

    /**
     * Keeps the title button and the adapter's upload flag in step with the current permission.
     */
    private void onUploadStateChanged(Object event) {
        boolean enable = "true".equals(UserManager.getInstance().getUploadFilePermission());
        showRightTv(enable);
        sendAdapter.setUploadEnabled(enable);
    }

    @Override
    public void onEvent() {
        click(mTvRightSubTitle, this::openNewSend);
    }

    private void openNewSend(View view) {
        // A null record opens the send screen empty. A RESULT_OK return reloads from page 1.
        sendLauncher.launch(GroupSendActivity.createIntent(this, null));
    }

    /**
     * Requests the page in pageNumber for userUid. The callback decides whether that page replaces
     * the list or is inserted above it.
     */
    public final void loadMessages() {
        GroupSendMessagesApi groupSendMessagesApi = new GroupSendMessagesApi();
        groupSendMessagesApi.setPageNumber(pageNumber);
        groupSendMessagesApi.setPageSize(pageSize).setUserUid(userUid);

        HttpManager.postAsync(this, groupSendMessagesApi, new HttpCallback<HttpData<GroupSendMessagesApi.Result>>(new RequestHolder<>()) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // The failed page is asked for again by the next pull.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                // Stops the pull spinner on failure too, or it would keep spinning.
                mBinding.refreshLayout.finishRefresh();
            }

            @Override
            public void onSucceed(HttpData<GroupSendMessagesApi.Result> data) {

                // Ends the spinner before the list changes, in every success case.
                mBinding.refreshLayout.finishRefresh();

                // Missing data or an absent record list becomes an empty list.
                List<GroupSendMessagesApi.Result.RecordsBean> records = data.getData() == null || data.getData().getRecords() == null ?
                        new ArrayList<>() : data.getData().getRecords();
                // Page 1 replaces everything and scrolls to the last row, where the newest message
                // sits.
                if (pageNumber == 1) {
                    sendAdapter.setList(records);
                    mBinding.rv.scrollToPosition(sendAdapter.getItemCount() - 1);
                } else {
                    // Older messages go on top of the list
                    sendAdapter.addData(0, records);
                }
            }
        });
    }

    /**
     * Any other result code, such as a cancelled send, leaves the list as it is.
     */
    private void onSendResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            pageNumber = 1;
            loadMessages();
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    public final ActivityResultLauncher<Intent> sendLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSendResult);

    /**
     * Sends the task id of the row at this position. remove(item) later removes that object, not
     * an index, so rows inserted above it during the request do not change which row goes.
     */
    public final void requestDelete(final int position) {
        GroupSendMessagesApi.Result.RecordsBean item = sendAdapter.getItem(position);
        GroupSendDeleteApi api = new GroupSendDeleteApi();
        api.setUserUid(userUid).setTaskId(String.valueOf(item.getId()));

        HttpManager.postAsync(this, api, new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> data) {
                // A null or false answer shows a failure toast. Request failures go to
                // HttpCallback's default onFail, since it is not overridden here.
                if (data.getData() != null && data.getData()) {
                    sendAdapter.remove(item);
                } else {
                    ToastUtils.show(getString(R.string.common_operate_fail));
                }
            }
        });
    }
}
