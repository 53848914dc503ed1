/*
 * Asks for one page of a group's notices for a user. Its public fields are filled through chained
 * setters for the group, user, page number and page size, and the answer maps to Result.
 */
package com.pelsavia.im.chat.api;

import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.util.List;

import unnamed.ApiRequest;

/** A page of a group's notices, the pinned one first, then the newest. */
public class GroupNoticeListApi implements ApiRequest {
    public String groupId;
    public String userUid;
    public int pageNumber;
    public int pageSize;

    @Override
    public String getApi() {
        return "/group/notice/list";
    }

    public GroupNoticeListApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupNoticeListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupNoticeListApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupNoticeListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public static class Result {
        /**
         * The total of notices over all pages, not the size of rows, which holds only the
         * requested page.
         */
        public int total;
        public List<GroupEntity.GroupNoticeDTO> rows;

        public int getTotal() {
            return total;
        }

        public List<GroupEntity.GroupNoticeDTO> getRows() {
            return rows;
        }
    }
}
