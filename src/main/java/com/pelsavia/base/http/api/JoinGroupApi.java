package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/**
 * Joins a group from its shared code: at once, or, when the group asks for verification, as an
 * application with its reason (applyDesc) for the group's owner and admins.
 */
public class JoinGroupApi implements ApiRequest {
    private String groupId;
    private String userUid;
    private String inviteUserId;
    private int adviceStatus;
    private int topStatus;
    private String applyDesc;

    @Override
    public String getApi() {
        return "/group/join";
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public void setInviteUserId(String inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    /** 1: the chat starts with notifications off. */
    public void setAdviceStatus(int adviceStatus) {
        this.adviceStatus = adviceStatus;
    }

    /** 1: the chat starts pinned. */
    public void setTopStatus(int topStatus) {
        this.topStatus = topStatus;
    }

    public void setApplyDesc(String applyDesc) {
        this.applyDesc = applyDesc;
    }
}
