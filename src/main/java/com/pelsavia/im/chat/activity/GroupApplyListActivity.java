package com.pelsavia.im.chat.activity;

import android.app.Activity;
import android.content.Intent;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityGroupApplyListBinding;
import com.pelsavia.im.chat.fragment.GroupApplyListFragment;

/** The group's waiting join applications ("groupId"), answered in GroupApplyListFragment. */
public class GroupApplyListActivity extends BaseActivity<ActivityGroupApplyListBinding> {
    public GroupApplyListFragment fragment;

    public static void launch(Activity activity, String groupId) {
        activity.startActivity(new Intent(activity, GroupApplyListActivity.class).putExtra("groupId", groupId));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_apply_title));
        fragment = GroupApplyListFragment.newInstance(getIntent().getStringExtra("groupId"), 0);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onEvent() {
    }
}
