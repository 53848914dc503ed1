/*
 * Lists the recipients of one mass-send task, either all of them or only the ones it failed to
 * reach, chosen by the "type" extra. Each page of server records holds member uids tagged as
 * friend (chat type 0) or group (chat type 1), which are looked up in the local contact database
 * and shown as ContactSelectVO rows. pageNumber starts at 1 and is advanced only after a
 * successful page that leaves more records. Pull-to-refresh resets it to 1 and replaces the list,
 * while load-more appends. loadMembers and loadErrorMembers differ only in the API called and the
 * uid field read from each record.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupSendMemberAdapter;
import com.pelsavia.im.chat.api.GroupSendErrorMemberApi;
import com.pelsavia.im.chat.api.GroupSendMembersApi;
import com.pelsavia.im.chat.bean.ContactSelectVO;
import com.pelsavia.im.chat.databinding.ActivityGroupSendMemberBinding;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserManager;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;

public class GroupSendMemberActivity extends BaseActivity<ActivityGroupSendMemberBinding> {

    public int pageNumber = 1;
    public int pageSize = 15;

    public String userUid;

    public String labelId;
    /**
     * labelId and taskId arrive as strings from the launching screen and are sent unchanged with
     * every page request.
     */
    public String taskId;

    // 0: all recipients, 1: recipients the message failed to reach
    public int sendType;

    public GroupSendMemberAdapter memberAdapter;

    public static void open(Context context, int type, String labelId, String taskId) {
        Intent intent = new Intent(context, GroupSendMemberActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("labelId", labelId);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Falls back to 0, the full recipient list, when the extra is missing.
        sendType = getIntent().getIntExtra("type", 0);
        labelId = getIntent().getStringExtra("labelId");
        taskId = getIntent().getStringExtra("taskId");

        final UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userUid = (userInfo != null) ? userInfo.getUserUid() : "";

        setTitle(getString(R.string.chat_group_send_member_title));

        // Type 1 replaces the title set just above. Any value other than 1 loads the full list.
        if (sendType == 1) {
            setTitle(getString(R.string.chat_group_send_error_member_title));
            loadErrorMembers();
        } else {
            loadMembers();
        }

        // The adapter receives the same type, so rows can be drawn differently for failed
        // recipients.
        memberAdapter = new GroupSendMemberAdapter(R.layout.item_group_send_member, sendType);
        mBinding.rv.setAdapter(memberAdapter);
    }

    @Override
    public void onEvent() {
        mBinding.srlRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Uses the pageNumber already advanced by the last successful load, so it fetches
                // the next page.
                if (sendType == 1) {
                    loadErrorMembers();
                } else {
                    loadMembers();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back to page 1, so the success handler replaces the list.
                pageNumber = 1;
                if (sendType == 1) {
                    loadErrorMembers();
                } else {
                    loadMembers();
                }
            }
        });
    }

    public final void loadMembers() {
        GroupSendMembersApi api = new GroupSendMembersApi();
        // Builders are chained, so every field is set on the one request object.
        api.setPageNumber(pageNumber).setPageSize(pageSize).setUserUid(userUid).setLabelId(labelId).setTaskId(taskId);

        HttpManager.postAsync(this, api, new HttpCallback<HttpData<GroupSendMembersApi.Result>>(new RequestHolder<>()) {

            @Override
            public void onSucceed(HttpData<GroupSendMembersApi.Result> data) {
                List<ContactSelectVO> datas = new ArrayList<>();

                List<String> groupUids = new ArrayList<>();
                List<String> friendUids = new ArrayList<>();

                if (data.getData() != null && data.getData().getRecords() != null) {

                    final List<GroupSendMembersApi.Result.Records> records = data.getData().getRecords();

                    // Records with a chat type other than 0 or 1 are skipped and produce no row.
                    for (GroupSendMembersApi.Result.Records record : records) {
                        if (record.getChatType() == 0) {//好友
                            friendUids.add(record.getMemberUid());
                        } else if (record.getChatType() == 1) {//群
                            groupUids.add(record.getMemberUid());
                        }
                    }

                    // Any exception in the lookups is only logged. Rows added before it stay, and
                    // the page is still shown.
                    try {
                        List<ContactEntity> friends = ContactDaoManager.getInstance().getFriends(userUid, friendUids);
                        List<GroupEntity> groups = ContactDaoManager.getInstance().getGroups(userUid, groupUids);

                        // Friends are added before groups, so rows follow that grouping and not
                        // the server's record order.
                        if (friends != null && friends.size() > 0) {
                            for (ContactEntity friend : friends) {
                                datas.add(new ContactSelectVO(friend));
                            }
                        }

                        if (groups != null && groups.size() > 0) {
                            for (GroupEntity group : groups) {
                                datas.add(new ContactSelectVO(group));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Page 1 replaces the list, and later pages append below it.
                if (pageNumber == 1) {
                    memberAdapter.setList(datas);
                } else {
                    memberAdapter.addData(datas);
                }

                // Both are finished because either a refresh or a load-more may have started this
                // request.
                mBinding.srlRefresh.finishRefresh();
                mBinding.srlRefresh.finishLoadMore();

                // Missing data counts as total 0, which ends paging on the page just loaded.
                int total = data.getData() == null ? 0 : data.getData().getTotal();

                // With pageSize 15 and total 40: page 1 gives 15 < 40, so pageNumber becomes 2;
                // page 2 gives 30 < 40, so it becomes 3; page 3 gives 45 ≥ 40, so no more data.
                if (pageNumber * pageSize >= total) {
                    mBinding.srlRefresh.finishLoadMoreWithNoMoreData();
                } else {
                    pageNumber++;
                    mBinding.srlRefresh.finishLoadMore();
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                mBinding.srlRefresh.finishRefresh();
                mBinding.srlRefresh.finishLoadMore();
            }
        });
    }

    /**
     * Same flow as loadMembers, but calls the failed-recipient API and reads errorUserUid from
     * each record.
     */
    public final void loadErrorMembers() {
        GroupSendErrorMemberApi api = new GroupSendErrorMemberApi();
        api.setPageNumber(pageNumber).setPageSize(pageSize).setUserUid(userUid).setLabelId(labelId).setTaskId(taskId);

        HttpManager.postAsync(this, api, new HttpCallback<HttpData<GroupSendErrorMemberApi.Result>>(new RequestHolder<>()) {

            @Override
            public void onSucceed(HttpData<GroupSendErrorMemberApi.Result> data) {
                List<ContactSelectVO> datas = new ArrayList<>();

                List<String> groupUids = new ArrayList<>();
                List<String> friendUids = new ArrayList<>();

                if (data.getData() != null && data.getData().getRecords() != null) {

                    final List<GroupSendErrorMemberApi.Result.Records> records = data.getData().getRecords();

                    for (GroupSendErrorMemberApi.Result.Records record : records) {
                        if (record.getChatType() == 0) {//好友
                            friendUids.add(record.getErrorUserUid());
                        } else if (record.getChatType() == 1) {//群
                            groupUids.add(record.getErrorUserUid());
                        }
                    }

                    // As in loadMembers, a failed lookup is logged and the page is still applied.
                    try {
                        List<ContactEntity> friends = ContactDaoManager.getInstance().getFriends(userUid, friendUids);
                        List<GroupEntity> groups = ContactDaoManager.getInstance().getGroups(userUid, groupUids);

                        if (friends != null && friends.size() > 0) {
                            for (ContactEntity friend : friends) {
                                datas.add(new ContactSelectVO(friend));
                            }
                        }

                        if (groups != null && groups.size() > 0) {
                            for (GroupEntity group : groups) {
                                datas.add(new ContactSelectVO(group));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (pageNumber == 1) {
                    memberAdapter.setList(datas);
                } else {
                    memberAdapter.addData(datas);
                }

                mBinding.srlRefresh.finishRefresh();
                mBinding.srlRefresh.finishLoadMore();

                // Missing data counts as total 0 and stops further load-more here too.
                int total = data.getData() == null ? 0 : data.getData().getTotal();

                // Same paging rule as loadMembers: more pages are offered only while pageNumber ×
                // pageSize is below total.
                if (pageNumber * pageSize >= total) {
                    mBinding.srlRefresh.finishLoadMoreWithNoMoreData();
                } else {
                    pageNumber++;
                    mBinding.srlRefresh.finishLoadMore();
                }
            }

            @Override
            public void onFail(Exception e) {
                // pageNumber stays put, so the failed page is asked for again by the next refresh
                // or load-more.
                super.onFail(e);
                mBinding.srlRefresh.finishRefresh();
                mBinding.srlRefresh.finishLoadMore();
            }
        });
    }
}
