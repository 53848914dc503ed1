/*
 * Shows a paged list of group join applications for the logged-in user, optionally limited to one
 * group, and lets the user approve or refuse them one at a time or in batches. initView reads the
 * arguments, builds the adapter, sends a read receipt for the conversation with dialog type 5,
 * then loads page 1. initListeners wires row, batch and refresh actions, and uses the adapter that
 * initView creates, so initView must run first. A confirmed verification posts the chosen records,
 * parses each outcome with ResultDeserializer and updates the matching rows. The shared pageNumber
 * is reset by refresh and advanced only in handleListResponse.
 */
package com.pelsavia.im.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelsavia.base.fragment.BaseFragment;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.base.view.custom.RecycleViewDivider;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupApplyAdapter;
import com.pelsavia.im.chat.api.GroupApplyListApi;
import com.pelsavia.im.chat.api.GroupApplyListByUserIdApi;
import com.pelsavia.im.chat.api.GroupApplyVerifyApi;
import com.pelsavia.im.chat.databinding.FragmentGroupAidAllBinding;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.pelsavia.imsdk.db.greendao.ConversationEntity;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.UserManager;
import unnamed.MessageManager;
import unnamed.DialogBuilder;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.AppSession;
import unnamed.ConversationManager;
import unnamed.ToastUtils;
import unnamed.ConversationCallback;
import unnamed.RequestHolder;
import unnamed.ActivityRouter;

public class GroupApplyListFragment extends BaseFragment<FragmentGroupAidAllBinding> {

    private GroupApplyAdapter adapter;
    /**
     * Sent with every list request, and multiplied by pageNumber to decide whether the server has
     * more records.
     */
    private int pageSize = 15;
    /**
     * One-based page for the next request; handleListResponse increments it only when more records
     * remain, so load-more asks for the following page.
     */
    private int pageNumber = 1;
    private String groupId;
    /**
     * Read once when the fragment is constructed and may be null, which is why local lookups
     * substitute an empty string.
     */
    private String userUid = UserManager.getInstance().getLoginModel().getUserUID();
    /**
     * Mirrors the adapter's select-all state; it is flipped by toggleSelectAll and overwritten by
     * the adapter's select-all listener.
     */
    private boolean selectAll;
    /**
     * Type 1 hides the batch action bar and sends beStatus true in list requests; it defaults to 1
     * when the argument is absent.
     */
    private int listType;
    // 当前会话
    private ConversationEntity groupConversation = null;

    /**
     * Puts the group id and list type into the arguments that initView reads; a null or empty gid
     * makes the adapter's group-scoped flag false.
     */
    public static GroupApplyListFragment newInstance(String gid, int type) {
        Bundle bundle = new Bundle();
        GroupApplyListFragment fragment = new GroupApplyListFragment();
        bundle.putInt("type", type);
        bundle.putString("groupId", gid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_aid_all;
    }

    @Override
    public void initView() {
        // Arguments must already be set, as newInstance does, before initView runs.
        groupId = getArguments().getString("groupId");
        listType = getArguments().getInt("type", 1);
        // The last flag tells the adapter whether this list is scoped to a single group.
        adapter = new GroupApplyAdapter(R.layout.item_group_aid, listType, !TextUtils.isEmpty(groupId));
        binding.rv.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        binding.rv.setAdapter(adapter);
        // The empty view is inflated with no parent and has its text label hidden, so an empty
        // list shows only the layout's other content.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_hist_no_data, null);
        TextView noDataTv = view.findViewById(R.id.no_data_tv);
        if (noDataTv != null) {
            noDataTv.setVisibility(View.GONE);
        }
        adapter.setEmptyView(view);
        // Type 1 lists have no batch approve or refuse actions, so the bottom bar and its divider
        // are hidden.
        if (listType == 1) {
            binding.bottomLl.setVisibility(View.GONE);
            binding.divider.setVisibility(View.GONE);
        }
        // 查找 dialogType 为 5 的会话
        MsgBean lastMessage = null;
        List<ConversationEntity> listConversation = ConversationManager.getInstance().getConversations(userUid == null ? "" : userUid);
        // Only the first conversation with dialog type 5 is used; if none exists,
        // groupConversation stays null and no read receipt is sent.
        for (ConversationEntity con : listConversation) {
            if (con.getDialogType() == 5) {
                groupConversation = con;
                break;
            }
        }
        if (groupConversation != null) {
            // The peer is set as the current one before its last message is fetched.
            AppSession.getInstance().setCurrentPeer(groupConversation.getPeerUid());
            lastMessage = MessageManager.getInstance().getLastMessage(groupConversation.getPeerUid());
        }
        // A receipt is sent only when that conversation has a last message, using that message's
        // server id.
        if (lastMessage != null) {
            markConversationRead(lastMessage.getsMsgId());
        }
        loadApplyList();
    }

    /**
     * 标记会话未读数
     */
    private void markConversationRead(String lastMsgId) {
        final AppSession appSession = AppSession.getInstance();
        appSession.sendReadReceipt(lastMsgId, groupConversation.getPeerUid(), new ConversationCallback() {
            @Override
            public void onSuccess(ConversationEntity conversation) {
            }

            @Override
            public void onFail(int i, String s) {

            }
        });
    }

    @Override
    public void initListeners() {
        setOnClick(binding.checkboxLl, this::onCheckboxLayoutClick);
        setOnClick(binding.refuseBtn, this::onRefuseClick);
        setOnClick(binding.agreeBtn, this::onAgreeClick);

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adp, @NonNull View view, int position) {
                int id = view.getId();
                // Tapping either the checkbox or the row itself toggles that row's selection.
                if (id == R.id.checkBox || id == R.id.item_group_apply_root) {
                    // 点checkbox和item切换选中状态
                    adapter.toggleItemSelected(position);
                } else if (id == R.id.agree_btn) {
                    // 单个选项同意
                    List<GroupApplyListApi.Result.RecordsBean> list = new ArrayList<>();
                    // Single-row actions wrap the one record in a list, so they share the
                    // confirmation and request path with batch actions.
                    list.add(adapter.getItem(position));
                    showVerifyConfirm(true, list);
                } else if (id == R.id.refuse_btn) {
                    // 单个选项拒绝
                    List<GroupApplyListApi.Result.RecordsBean> list = new ArrayList<>();
                    list.add(adapter.getItem(position));
                    showVerifyConfirm(false, list);
                } else if (id == R.id.avatar) {
                    // 查看联系人详情
                    Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.ContactDetailActivity");
                    // Opens contact details for the invited user of the tapped row.
                    intent.putExtra("userId", adapter.getItem(position).getBeInviteUserId());
                    startActivity(intent);
                }
            }
        });
        binding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh returns to page 1, so handleListResponse replaces the list instead of
                // appending.
                pageNumber = 1;
                loadApplyList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more reuses pageNumber, which the previous successful response already
                // advanced.
                loadApplyList();
            }
        });
        // The adapter reports select-all changes caused by per-row toggles; this only updates the
        // flag and icon and does not call selectAll or clearSelection.
        adapter.setOnSelectAllChangeListener(new GroupApplyAdapter.OnSelectAllChangeListener() {
            @Override
            public void onSelectAllChanged(boolean isSelectAll) {
                selectAll = isSelectAll;
                if (isSelectAll) {
                    binding.checkBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
                } else {
                    binding.checkBox.setBackgroundResource(R.drawable.ic_check_box_uncheck);
                }
            }
        });
    }

    private void onCheckboxLayoutClick(View v) {
        toggleSelectAll();
    }

    private void toggleSelectAll() {
        // Example: with selectAll false, a tap sets it true, shows the checked icon and selects
        // every row; a second tap clears all selections.
        selectAll = !selectAll;
        if (selectAll) {
            binding.checkBox.setBackgroundResource(R.drawable.ic_checkbox_checked);
            adapter.selectAll();
        } else {
            binding.checkBox.setBackgroundResource(R.drawable.ic_check_box_uncheck);
            adapter.clearSelection();
        }
    }

    private void onRefuseClick(View view) {
        // 拒绝选中的
        verifySelected(false);
    }

    private void onAgreeClick(View view) {
        // 同意选中的
        verifySelected(true);
    }

    private void verifySelected(boolean result) {
        List<GroupApplyListApi.Result.RecordsBean> selectedItems = adapter.getSelectedItems();
        // A null or empty selection shows a toast and opens no dialog.
        if (selectedItems == null || selectedItems.isEmpty()) {
            ToastUtils.show(R.string.multi_mode_no_data_select);
            return;
        }
        showVerifyConfirm(result, selectedItems);
    }

    private void showVerifyConfirm(boolean result, List<GroupApplyListApi.Result.RecordsBean> selectedItems) {
        // The dialog cannot be dismissed by tapping outside it; its message depends on whether the
        // action is agree or refuse.
        CustomPopup customPopup = new CustomPopup(getActivity(), "", getResources().getString(result ? R.string.group_apply_agree_pop_content : R.string.group_apply_refuse_pop_content));
        new DialogBuilder.Builder(getActivity()).setCancelable(false).setCustomPopup(customPopup).show();
        customPopup.setOnConfirmClickListener(new CustomPopup.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                // The request is built only on confirm, with each chosen record contributing its
                // group id and memreq uuid.
                List<GroupApplyVerifyApi.MemReq> memReqParams = new ArrayList<>();
                for (GroupApplyListApi.Result.RecordsBean recordsBean : selectedItems) {
                    memReqParams.add(new GroupApplyVerifyApi.MemReq(recordsBean.getGroupId(), recordsBean.getMemreqUuid()));
                }
                verifyApplies(result, memReqParams);
            }
        });
    }

    private void verifyApplies(boolean verfiyStatus, List<GroupApplyVerifyApi.MemReq> memReqParams) {
        // Posts the agree or refuse flag, the verifying user's uid and the collected application
        // keys in one request.
        HttpManager.postAsync(this, new GroupApplyVerifyApi()
                .setVerfiyStatus(verfiyStatus)
                .setVerfiyUserId(userUid)
                .setMemreqParams(memReqParams)
            , new HttpCallback<HttpData<JsonElement>>(new RequestHolder<>()) {
                @Override
                public void onSucceed(HttpData<JsonElement> result) {
                    // A success response with no data is shown as a failed operation, and the rows
                    // are left unchanged.
                    if (result.getData() == null) {
                        ToastUtils.show(getString(R.string.common_operate_fail));
                        return;
                    }
                    // 解析返回结果
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Each result object keys its boolean outcome by the application uuid rather
                    // than by a fixed field, so a custom deserializer is registered.
                    gsonBuilder.registerTypeAdapter(GroupApplyVerifyApi.Result.class, new ResultDeserializer());
                    Gson gson = gsonBuilder.create();
                    Type resultListType = new TypeToken<ArrayList<GroupApplyVerifyApi.Result>>() {
                    }.getType();
                    // The response data is expected to be a JSON array of such result objects.
                    List<GroupApplyVerifyApi.Result> resultList = gson.fromJson(result.getData(), resultListType);
                    // 更新列表每个item的状态
                    updateItemStatuses(resultList);
                }

                @Override
                public void onFail(Exception e) {
                    HttpExceptionHandler.resolveException(e);
                }
            });
    }

    private void updateItemStatuses(List<GroupApplyVerifyApi.Result> resultList) {
        // 获取当前适配器中的所有 item
        List<GroupApplyListApi.Result.RecordsBean> items = adapter.getData();
        // Indexes the displayed rows by memreq uuid; if two rows share a uuid, the later one wins.
        Map<String, GroupApplyListApi.Result.RecordsBean> memreqUuidToItemMap = new HashMap<>();
        for (GroupApplyListApi.Result.RecordsBean item : items) {
            memreqUuidToItemMap.put(item.getMemreqUuid(), item);
        }

        // 更新 item 的状态
        for (GroupApplyVerifyApi.Result result : resultList) {
            String memreqUuid = result.getMemreqUuid();
            GroupApplyListApi.Result.RecordsBean item = memreqUuidToItemMap.get(memreqUuid);
            // Only successful outcomes for rows still shown change a row's status and redraw it.
            // Failed ones keep their old status.
            if (result.isResult() && item != null) {
                int itemPosition = adapter.getItemPosition(item);
                // Example: a successful result with beStatus "2" sets the row's status to 2 and
                // redraws only that position.
                item.setBeStatus(Integer.parseInt(result.getBeStatus()));
                adapter.notifyItemChanged(itemPosition);
            }
        }
        // Selection is cleared after every response, including rows whose outcome failed.
        adapter.clearSelection();
    }

    /**
     * Example: {"beStatus":"1","a1":true} gives beStatus "1", memreqUuid "a1" and result true.
     * With several non-beStatus keys, the last one iterated wins; a missing beStatus leaves that
     * field unset.
     */
    public class ResultDeserializer implements JsonDeserializer<GroupApplyVerifyApi.Result> {
        @Override
        public GroupApplyVerifyApi.Result deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            GroupApplyVerifyApi.Result result = new GroupApplyVerifyApi.Result();
            // get returns null for an absent key, so beStatus is read only when present.
            if (jsonObject.get("beStatus") != null) {
                result.setBeStatus(jsonObject.get("beStatus").getAsString());
            }
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                if (!entry.getKey().equals("beStatus")) {
                    result.setMemreqUuid(entry.getKey());
                    result.setResult(entry.getValue().getAsBoolean());
                }
            }
            return result;
        }
    }

    private void loadApplyList() {
        // Requests the current page; beStatus is true for type 1 lists and false otherwise.
        HttpManager.postAsync(this, new GroupApplyListByUserIdApi()
                .setUserUid(userUid)
                .setBeStatus(listType == 1)
                .setGroupId(groupId)
                .setPageNumber(pageNumber)
                .setPageSize(pageSize)
            , new HttpCallback<HttpData<GroupApplyListApi.Result>>(new RequestHolder<>()) {
                @Override
                public void onSucceed(HttpData<GroupApplyListApi.Result> result) {
                    // Null data only stops the animations, so pageNumber is unchanged and the same
                    // page is requested again.
                    if (result.getData() == null) {
                        stopRefreshing();
                        return;
                    }
                    handleListResponse(result, true);
                }

                @Override
                public void onFail(Exception e) {
                    HttpExceptionHandler.resolveException(e);
                    stopRefreshing();
                }
            });
    }

    private void handleListResponse(HttpData<GroupApplyListApi.Result> response, boolean fillGroupName) {
        // Page 1 replaces the adapter's list, and later pages append to it. The caller has already
        // rejected a response with null data.
        if (pageNumber == 1) {
            if (response.getData() != null) {
                fillGroupNames(response, fillGroupName);
                adapter.setList(response.getData().getRecords());
                // An empty first page also hides the batch bar, even for list types that normally
                // show it.
                if (response.getData().getRecords() == null || response.getData().getRecords().isEmpty()) {
                    binding.bottomLl.setVisibility(View.GONE);
                    binding.divider.setVisibility(View.GONE);
                }
            }
        } else {
            if (response.getData() != null && response.getData().getRecords() != null) {
                fillGroupNames(response, fillGroupName);
                adapter.addData(response.getData().getRecords());
            }
        }

        stopRefreshing();

        // 更新分页信息
        if (pageNumber * pageSize >= response.getData().getTotal()) {
            binding.refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            pageNumber++;
            binding.refreshLayout.finishLoadMore();
        }
    }

    private void fillGroupNames(HttpData<GroupApplyListApi.Result> response, boolean fillGroupName) {
        // Skipped when the flag is false or the page has no records; records are changed in place
        // before they reach the adapter.
        if (fillGroupName && response.getData().getRecords() != null) {
            List<GroupApplyListApi.Result.RecordsBean> groups = response.getData().getRecords();
            for (GroupApplyListApi.Result.RecordsBean group : groups) {
                GroupEntity groupEntity = ContactDaoManager.getInstance().getGroup(userUid == null ? "" : userUid, group.getGroupId());
                // The locally stored group name takes precedence, and the server-sent name is kept
                // when the group is not stored locally.
                String groupName = groupEntity == null ? group.getGroupName() : groupEntity.getGroupName();
                group.setGroupName(groupName);
            }
        }
    }

    /**
     * 停止刷新动画
     */
    private void stopRefreshing() {
        // Both animations are finished because this is called after refresh and load-more alike,
        // and either could be running.
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }
}
