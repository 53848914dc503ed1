package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** How many robots the group has, as text. */
public class RobotCountApi implements ApiRequest {
    private String groupId;

    @Override
    public String getApi() {
        return "/group/robot/count";
    }

    public RobotCountApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
}
