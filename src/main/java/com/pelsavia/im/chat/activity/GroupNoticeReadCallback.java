/*
 * Receives the result of marking a group notice read: success sets read status 1 on the activity's
 * current notice, and failure shows the mapped error text.
 */
package com.pelsavia.im.chat.activity;

import unnamed.ActionCallback;
import unnamed.ErrorMapper;
import unnamed.ToastUtils;

public class GroupNoticeReadCallback implements ActionCallback {
    private final GroupChatActivity chatActivity;

    public GroupNoticeReadCallback(GroupChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onSuccess() {
        this.chatActivity.getGroupEntity().getGroupNotice().setReadStatus(1);
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        ToastUtils.show(ErrorMapper.getInstance().getMessage(errorCode, errorMessage));
    }
}
