package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** Whether a group notice still exists (answers a Boolean). */
public class GroupNoticeCheckApi implements ApiRequest {
    private String noticeId;

    @Override
    public String getApi() {
        return "/group/notice/check";
    }

    public GroupNoticeCheckApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
