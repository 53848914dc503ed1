package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** The newest pinned messages the user sees in the group, for the chat's pinned bar (GroupUpTopListApi.MsgModel list). */
public class GroupUpTopFloatListApi implements ApiRequest {
    private String groupId;
    private String userUid;

    @Override
    public String getApi() {
        return "/group/upTop/floatList";
    }

    public GroupUpTopFloatListApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupUpTopFloatListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
