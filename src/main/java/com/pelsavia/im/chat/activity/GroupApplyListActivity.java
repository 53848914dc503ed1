package com.pelsavia.im.chat.activity;

import android.app.Activity;
import android.content.Intent;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityGroupApplyListBinding;
import com.pelsavia.im.chat.fragment.GroupApplyListFragment;

/** The group's join applications ("groupId") in GroupApplyListFragment: the waiting ones, answered there, or (switched in the title bar) the handled ones. */
public class GroupApplyListActivity extends BaseActivity<ActivityGroupApplyListBinding> {
    public GroupApplyListFragment fragment;

    public static void launch(Activity activity, String groupId) {
        activity.startActivity(new Intent(activity, GroupApplyListActivity.class).putExtra("groupId", groupId));
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_apply_title));
        showRightTv(true);
        showList(0);
    }

    /** Shows the waiting (type 0) or handled (1) applications; the title bar names the other list. */
    private void showList(int type) {
        fragment = GroupApplyListFragment.newInstance(getIntent().getStringExtra("groupId"), type);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        setRightTvText(getString(type == 0 ? R.string.group_apply_handled : R.string.group_apply_waiting));
    }

    @Override
    public void onEvent() {
        click(mTvRightSubTitle, v -> showList(fragment.getArguments().getInt("type") == 0 ? 1 : 0));
    }
}
