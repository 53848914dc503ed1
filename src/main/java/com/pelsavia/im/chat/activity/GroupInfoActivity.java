/*
 * Shows a group's name and avatar and lets the user rename the group or replace its avatar. Values
 * from the launch intent are drawn first, then loadGroupInfo fetches the group from AppSession and
 * overwrites any that come back non-empty. Renaming is handed to GroupNickActivity, whose result
 * returns through onActivityResult. A new avatar flows from AvatarPickCallback to uploadAvatar,
 * then to the UploadManager listener, then to updateGroupAvatar and a reload. Both paths set
 * hasChanged, which makes finish report RESULT_OK to the caller.
 */
package com.pelsavia.im.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.oss.SimpleUploadListener;
import com.pelsavia.base.oss.UploadListener;
import com.pelsavia.base.oss.UploadManager;
import com.pelsavia.base.oss.core.UploadResult;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.databinding.ActivityGroupInfoBinding;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.io.File;

import unnamed.AppSession;
import unnamed.ErrorMapper;
import unnamed.GroupInfoCallback;
import unnamed.ImageLoader;
import unnamed.ImagePickerHelper;
import unnamed.OperationCallback;
import unnamed.ToastUtils;

public class GroupInfoActivity extends BaseActivity<ActivityGroupInfoBinding> {

    /**
     * Group id passed to every AppSession call and to the rename screen.
     */
    public String chatId;
    /**
     * Latest known name, used as the starting text when the rename screen opens.
     */
    public String groupName;
    public String groupAvatar;
    /**
     * Set by a saved rename or a successful avatar update; finish reads it to choose the result.
     */
    public boolean hasChanged;
    /**
     * Last entity returned by AppSession; stays null until the first load that returns one.
     */
    public GroupEntity groupEntity;

    @Override
    public void initView() {
        setTitle(getString(R.string.group_info));
        chatId = getIntent().getStringExtra("chatId");
        groupName = getIntent().getStringExtra("groupName");
        groupAvatar = getIntent().getStringExtra("groupAvatar");
        // Intent values are shown at once so the screen is not blank while the fetch runs; empty
        // values keep the layout defaults.
        if (!TextUtils.isEmpty(groupName)) {
            mBinding.groupName.setText(groupName);
        }
        if (!TextUtils.isEmpty(groupAvatar)) {
            ImageLoader.getInstance().load(groupAvatar).circleCrop(true).placeholder(R.mipmap.default_avatar)
                    .into(mBinding.groupInfoAvatar);
        }
        loadGroupInfo();
        // The listener lives on the UploadManager singleton, so it is registered here and removed
        // in onDestroy.
        UploadManager.getInstance().registerListener(uploadListener);
    }

    public static void start(Activity activity, String chatId, String groupName, String groupAvatar) {
        Intent intent = new Intent(activity, GroupInfoActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupAvatar", groupAvatar);
        // The caller receives RESULT_OK under code 102 only when finish sees hasChanged.
        activity.startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GroupNickActivity is also started with code 102, so a saved rename arrives here;
        // hasChanged is set even if the returned intent carries no name.
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            hasChanged = true;
            // 群名称
            if (data != null) {
                String newName = data.getStringExtra("content");
                if (!TextUtils.isEmpty(newName)) {
                    groupName = newName;
                    mBinding.groupName.setText(newName);
                }
            }
        }
    }

    public final void loadGroupInfo() {
        showLoadingDialog("");
        // The dialog is hidden in all three callbacks; a null entity leaves the current values on
        // screen.
        AppSession.getInstance().getGroupInfo(chatId, new GroupInfoCallback() {
            @Override
            public void onGroupInfo(GroupEntity groupEntity) {
                hideDialog();
                if (groupEntity != null) {
                    GroupInfoActivity.this.groupEntity = groupEntity;
                    if (!TextUtils.isEmpty(groupEntity.getGroupName())) {
                        GroupInfoActivity.this.groupName = groupEntity.getGroupName();
                        mBinding.groupName.setText(groupEntity.getGroupName());
                    }
                    // An empty server avatar keeps whatever image the intent value already loaded.
                    if (!TextUtils.isEmpty(groupEntity.getGroupAvatar())) {
                        GroupInfoActivity.this.groupAvatar = groupEntity.getGroupAvatar();
                        ImageLoader.getInstance().load(groupEntity.getGroupAvatar()).circleCrop(true).placeholder(R.mipmap.default_avatar)
                                .into(mBinding.groupInfoAvatar);
                    }
                }
            }

            @Override
            public void onGroupState(GroupEntity entity, int resultCode) {
                // The result code is ignored, so this behaves exactly like onGroupInfo.
                onGroupInfo(entity);
            }

            @Override
            public void onFail(int resultCode, String aliasKey) {
                hideDialog();
                // ErrorMapper turns the code and alias key into the message shown.
                ToastUtils.show(ErrorMapper.getInstance().getMessage(resultCode, aliasKey));
            }
        });
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.groupInfoAvatarLayout, this::onAvatarClick);
        click(mBinding.groupInfoNameLayout, this::onNameClick);
    }

    private void onAvatarClick(View view) {
        // The callback checks the picked file and calls uploadAvatar with it.
        ImagePickerHelper.selectImage(this, new AvatarPickCallback(this));
    }

    private void onNameClick(View view) {
        // Passing true opens the screen in group-name mode, with the current name as its initial
        // text.
        GroupNickActivity.start(this, chatId, groupName, true);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * The result arrives asynchronously at uploadListener, which initView registered; the dialog
     * stays up until that listener or its follow-up request finishes.
     */
    public final void uploadAvatar(File avatar) {
        showLoadingDialog("");
        UploadManager.getInstance().upload(avatar.getPath(), 1, avatar.getName());
    }

    public UploadListener uploadListener = new SimpleUploadListener() {
        @Override
        public void onSuccess(String type, UploadResult result) {
            // A null result counts as a failure and shows the same generic message as onFail.
            if (result == null) {
                hideDialog();
                ToastUtils.show(getString(R.string.business_code_99999));
                return;
            }
            AppSession.getInstance().updateGroupAvatar(chatId, result.getUrl(), new OperationCallback() {
                @Override
                public void onSuccess() {
                    hideDialog();
                    // The uploaded URL is shown at once, then loadGroupInfo refreshes the stored
                    // entity and name from the server.
                    ImageLoader.getInstance().load(result.getUrl()).circleCrop(true).placeholder(R.mipmap.default_avatar)
                            .into(mBinding.groupInfoAvatar);
                    hasChanged = true;
                    loadGroupInfo();
                }

                @Override
                public void onFail(int code, String msg) {
                    hideDialog();
                    ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
                }
            });
        }

        @Override
        public void onFail(String s, Exception exception) {
            hideDialog();
            ToastUtils.show(getString(R.string.business_code_99999));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton from calling back into this destroyed activity.
        UploadManager.getInstance().unregisterListener(uploadListener);
    }

    @Override
    public void finish() {
        // Without a change the activity keeps the default result, RESULT_CANCELED, unless
        // something else set one.
        if (hasChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
