package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** A page of the join applications to the groups the user manages (or to groupId): handled ones when beStatus, else waiting ones. */
public class GroupApplyListByUserIdApi implements ApiRequest {
    private String userUid;
    private boolean beStatus;
    private String groupId;
    private int pageNumber;
    private int pageSize;

    @Override
    public String getApi() {
        return "/group/apply/list";
    }

    public GroupApplyListByUserIdApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupApplyListByUserIdApi setBeStatus(boolean beStatus) {
        this.beStatus = beStatus;
        return this;
    }

    public GroupApplyListByUserIdApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupApplyListByUserIdApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupApplyListByUserIdApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
