/*
 * Describes a paged query for every recipient of one broadcast, and the shape of its answer.
 * Setters return the same object so they chain, and getApi gives the endpoint path. Result pairs
 * the overall count with one page of Records.
 */
package com.pelsavia.im.chat.api;

import java.util.List;

import unnamed.ApiRequest;

/** A page of the recipients of one broadcast (task) of a label. */
public class GroupSendMembersApi implements ApiRequest {
    /**
     * Stays 0 unless setPageNumber is called, since an int field defaults to 0.
     */
    public int pageNumber;
    public int pageSize;
    public String userUid;
    public String labelId;
    /**
     * Names the broadcast within the label given by labelId.
     */
    public String taskId;

    @Override
    public String getApi() {
        return "/groupSend/members";
    }

    public GroupSendMembersApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupSendMembersApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GroupSendMembersApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupSendMembersApi setLabelId(String labelId) {
        this.labelId = labelId;
        return this;
    }

    public GroupSendMembersApi setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public static class Result {
        /**
         * The number of rows across all pages, not this page's size.
         */
        public int total;
        public List<Records> records;

        public int getTotal() {
            return total;
        }

        public List<Records> getRecords() {
            return records;
        }

        /** A recipient: chatType 0 a friend, 1 a group. */
        public static class Records {
            public int chatType;
            /**
             * Holds a group's id when chatType is 1.
             */
            public String memberUid;

            public int getChatType() {
                return chatType;
            }

            public String getMemberUid() {
                return memberUid;
            }
        }
    }
}
