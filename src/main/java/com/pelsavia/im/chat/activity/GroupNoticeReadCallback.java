package com.pelsavia.im.chat.activity;

import unnamed.ErrorMapper;
import unnamed.ResultCallback;
import unnamed.l35;

/**
 * Result of marking a group notice read from the notice bar.
 */
public class GroupNoticeReadCallback implements ResultCallback {
    private final GroupChatActivity chatActivity;

    public GroupNoticeReadCallback(GroupChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onSuccess() {
        // Updates the cached notice's read status to 1.
        this.chatActivity.getGroupEntity().getGroupNotice().setReadStatus(1);
    }

    @Override
    public void onFail(int errorCode, String errorMessage) {
        l35.showText(ErrorMapper.getInstance().getErrorMessage(errorCode, errorMessage));
    }
}
