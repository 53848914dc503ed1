/*
 * Shows a group's admin list and lets it be changed. start packs the chat id and role into the
 * intent, and initView reads them, shows the owner-transfer row only for role 2 and builds the
 * adapter. onEvent wires the clicks and makes the first load. loadAdmins fetches the list into
 * adminList, then refreshAdminList pushes it to the adapter and updateAdminListVisibility picks
 * visibility and background from the adapter's rows. A failed removal and an OK return from the
 * admin picker both end in a fresh load.
 */
package com.pelsavia.im.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.AdminAdapter;
import com.pelsavia.im.chat.databinding.ActivityGroupSetManagerBinding;
import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRouter;
import unnamed.AppSession;
import unnamed.ErrorMapper;
import unnamed.GroupMembersCallback;
import unnamed.GroupOperateCallback;
import unnamed.ToastUtils;

/**
 * 群主设置群管理员列表页面
 */
public class GroupSetManagerActivity extends BaseActivity<ActivityGroupSetManagerBinding>  {

    /**
     * Set from the chatId extra in initView and used by every request and picker intent in this
     * class.
     */
    public String groupChatId;
    /**
     * Read from the groupRole extra with 0 as default; only the value 2 shows the owner-transfer
     * row.
     */
    public int groupRole;
    public AdminAdapter adminAdapter;
    /**
     * Holds the last server result; loadAdmins replaces the reference rather than copying rows
     * into it.
     */
    public List<GroupMember> adminList = new ArrayList<>();

    @Override
    public void onEvent() {

        click(mIvLeftBack, this::onBackClick);

        click(mBinding.groupChangeMasterLayout, this::openMasterPicker);
        click(mBinding.groupChangeAdminLayout, this::openAdminPicker);

        // refreshAdminList dereferences adminAdapter, so initView must have built it before any
        // result of this load arrives.
        loadAdmins();
    }

    /**
     * With at least one row the list shows and the admin row takes a top-only rounded background;
     * with none the list is gone and the row is rounded on all corners.
     */
    public final void updateAdminListVisibility() {
        if (adminAdapter.getData().size() > 0) {
            mBinding.groupAdminList.setVisibility(View.VISIBLE);
            mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_top_round_corner_12_white);
        } else {
            mBinding.groupAdminList.setVisibility(View.GONE);
            mBinding.groupChangeAdminLayout.setBackgroundResource(R.drawable.selector_round_corner_12_white);
        }
    }

    public static void start(Context context, String chatId, int role) {
        Intent intent = new Intent(context, GroupSetManagerActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", role);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_manager_set_manager));
        groupChatId = getIntent().getStringExtra("chatId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        // 仅群主可转让群主
        if (groupRole == 2) {
            mBinding.groupChangeMasterLayout.setVisibility(View.VISIBLE);
        } else {
            mBinding.groupChangeMasterLayout.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mBinding.adminRv.setLayoutManager(linearLayoutManager);
        // The adapter hands back the user id of the removed row; visibility is updated before the
        // request is sent.
        adminAdapter = new AdminAdapter(this, R.layout.item_admin, new AdminAdapter.OnRemoveListener() {
            @Override
            public void onRemove(String userId) {
                // Visibility is recomputed from the adapter's data right away. The server update
                // below is not awaited; only a failure reloads the list.
                updateAdminListVisibility();
                removeAdmin(userId);
            }
        });
        mBinding.adminRv.setAdapter(adminAdapter);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void openMasterPicker(View v) {
        Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", groupChatId);
        // operateType 1 is sent from the owner-transfer row; it is started without a result, so
        // returning from it does not reload.
        intent.putExtra("operateType", 1);
        startActivity(intent);
    }

    private void openAdminPicker(View v) {
        Intent intent = ActivityRouter.createIntent("com.pelsavia.imsdk.contact.activity.GroupContactActivity");
        intent.putExtra("mChatId", groupChatId);
        intent.putExtra("operateType", 2);
        // Request code 104 is the one onActivityResult matches to reload the admin list.
        startActivityForResult(intent, 104);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with code 104 reloads; a cancelled picker leaves the list as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 104) {
            loadAdmins();
        }
    }

    public final void removeAdmin(String userId) {
        // Sends a single-user list. A failure is told and the list reloaded, so the admin shows again.
        ArrayList<String> uidList = new ArrayList<>();
        uidList.add(userId);
        // The false flag goes with the single-user list; on success nothing is refetched.
        AppSession.getInstance().updateGroupAdmins(groupChatId, uidList, false, new GroupOperateCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
                loadAdmins();
            }
        });
    }

    public final void loadAdmins() {
        AppSession.getInstance().getGroupAdminList(groupChatId, new GroupMembersCallback() {
            @Override
            public void onSuccess(List<GroupMember> list) {
                adminList = list;
                refreshAdminList();
            }

            // A failed fetch is dropped, so the rows shown before stay on screen.
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    public final void refreshAdminList() {
        // An empty result empties the adapter too. Visibility is then decided from its rows.
        adminAdapter.setList(adminList);
        updateAdminListVisibility();
    }
}
