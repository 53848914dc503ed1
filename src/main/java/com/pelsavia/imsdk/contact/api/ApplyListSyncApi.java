/*
 * A request for the friend-request sync endpoint. Each setter returns this, so a request is built
 * in one chain, and ApplyListResult is the shape of the reply.
 */
package com.pelsavia.imsdk.contact.api;

import com.pelsavia.imsdk.contact.model.FriendApplyEntity;

import java.util.List;

import unnamed.ApiRequest;

/** A page of the friend requests to userUid changed after lastSyncTime (ms; all when empty), oldest first. */
public class ApplyListSyncApi implements ApiRequest {
    public int pageNumber;
    public int pageSize;
    public int pageStart;
    public String userUid;
    public String lastSyncTime;

    @Override
    public String getApi() {
        return "/biz/friend/syncReqList";
    }

    public ApplyListSyncApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public ApplyListSyncApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public ApplyListSyncApi setPageStart(int pageStart) {
        this.pageStart = pageStart;
        return this;
    }

    public ApplyListSyncApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public ApplyListSyncApi setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        return this;
    }

    /**
     * getRecords returns the list itself, not a copy.
     */
    public static class ApplyListResult {
        public List<FriendApplyEntity> records;

        public List<FriendApplyEntity> getRecords() {
            return records;
        }
    }
}
