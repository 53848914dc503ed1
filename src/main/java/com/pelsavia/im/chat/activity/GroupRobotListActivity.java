/*
 * Shows the robots of the group whose id comes in the "id" extra. initView sends a single request,
 * and its result fills the adapter. Pull-to-refresh and load-more are both off, so the list loads
 * once per screen.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.RobotAdapter;
import com.pelsavia.im.chat.api.RobotListApi;
import com.pelsavia.im.chat.databinding.ActivityGroupSendListBinding;

import java.util.List;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;

public class GroupRobotListActivity extends BaseActivity<ActivityGroupSendListBinding> {

    public String groupId;
    public RobotAdapter robotAdapter;

    @Override
    public void onEvent() {

    }

    @Override
    public void initView() {
        groupId = getIntent().getStringExtra("id");
        setTitle(getString(R.string.group_robot));
        robotAdapter = new RobotAdapter(R.layout.item_robot);
        // Shown when the request returns no robots.
        robotAdapter.setEmptyView(R.layout.layout_empty_apply);
        mBinding.rv.setAdapter(robotAdapter);
        mBinding.refreshLayout.setBackgroundResource(R.color.color_ffffff);
        mBinding.refreshLayout.setEnableRefresh(false);
        mBinding.refreshLayout.setEnableLoadMore(false);
        loadRobots();
    }

    public static void launch(Context context, String id) {
        Intent intent = new Intent(context, GroupRobotListActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    public final void loadRobots() {
        HttpManager.requestAsync(this, new RobotListApi().setGroupId(groupId), new HttpCallback<HttpData<List<RobotListApi.RobotModel>>>(new RequestHolder<>()) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onSucceed(HttpData<List<RobotListApi.RobotModel>> data) {
                // Replaces the whole list with the server's result.
                robotAdapter.setList(data.getData());
            }
        });
    }
}
