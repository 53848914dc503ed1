package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** Turns the group's join verification on or off (owner and admins); answers true once set. */
public class JoinGroupVerifyApi implements ApiRequest {
    private String groupId;
    private String userUid;
    private boolean status;

    @Override
    public String getApi() {
        return "/group/joinVerify";
    }

    public JoinGroupVerifyApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public JoinGroupVerifyApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public JoinGroupVerifyApi setStatus(boolean status) {
        this.status = status;
        return this;
    }
}
