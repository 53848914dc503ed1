/*
 * Handles the result of leaving a group from the activity's quit dialog. On success it shows a
 * message, removes the group stored locally under activity.groupId and starts the main screen from
 * a class-name string through ActivityRouter. On failure it only shows the mapped error.
 */
package com.pelsavia.im.chat.activity;

import android.content.Intent;

import com.pelsavia.im.chat.R;

import unnamed.ActionCallback;
import unnamed.ActivityRouter;
import unnamed.AppSession;
import unnamed.ErrorMapper;
import unnamed.ToastUtils;

public class QuitGroupCallback implements ActionCallback {

    private final GroupChatManageActivity activity;

    public QuitGroupCallback(GroupChatManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        ToastUtils.show(activity.getString(R.string.group_manager_quit_pop_success));
        AppSession.getInstance().removeLocalGroup(activity.groupId);
        Intent intent = ActivityRouter.createIntent("com.pelsavia.im.activity.MainActivity");
        activity.startActivity(intent);
    }

    @Override
    public void onFail(int code, String desc) {
        ToastUtils.show(ErrorMapper.getInstance().getMessage(code, desc));
    }
}
