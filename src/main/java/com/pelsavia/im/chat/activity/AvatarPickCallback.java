/*
 * Validates the first item returned by the media picker and passes a compressed image file to
 * GroupInfoActivity.uploadAvatar. Each rejected case shows the same update-failed toast and writes
 * its own log line under the "UpdateGroupAvatar" tag, while cancelling does nothing.
 */
package com.pelsavia.im.chat.activity;

import android.text.TextUtils;

import com.pelsavia.im.chat.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import unnamed.LoganLogger;
import unnamed.ToastUtils;

public class AvatarPickCallback implements OnResultCallbackListener<LocalMedia> {
    private final GroupInfoActivity activity;

    public AvatarPickCallback(GroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        if (result == null || result.isEmpty()) {
            ToastUtils.show(activity.getString(R.string.common_data_update_fail));
            LoganLogger.getInstance().log("UpdateGroupAvatar", "更新头像失败，onResult方法中返回的result为空。。。");
            return;
        }
        // Only the first selection is used; any further items are ignored.
        LocalMedia localMedia = result.get(0);
        // The MIME check is a substring match, so any type containing "image", such as
        // "image/jpeg", passes.
        if (localMedia == null || !localMedia.getMimeType().contains("image")) {
            ToastUtils.show(activity.getString(R.string.common_data_update_fail));
            if (localMedia == null) {
                LoganLogger.getInstance().log("UpdateGroupAvatar", "更新头像失败，选择的数据为空。。。");
            } else {
                LoganLogger.getInstance().log("UpdateGroupAvatar", "更新头像失败，选择的数据不是图片，mimeType=" + localMedia.getMimeType());
            }
            return;
        }

        // The compressed path is what gets uploaded, so an image item with no compressed path is
        // rejected here.
        String compressPath = localMedia.getCompressPath();
        if (TextUtils.isEmpty(compressPath)) {
            ToastUtils.show(activity.getString(R.string.common_data_update_fail));
            LoganLogger.getInstance().log("UpdateGroupAvatar", "更新头像失败，获取到的压缩后的图片路径为：" + compressPath);
            return;
        }
        File file = new File(localMedia.getCompressPath());
        activity.uploadAvatar(file);
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
