/*
 * Describes a paged query for the recipients one broadcast failed to reach, and the shape of its
 * answer. A caller fills the fields through setters that each return the same object, so calls
 * chain, and getApi gives the endpoint path. Result carries the overall count and one page of
 * Records.
 */
package com.pelsavia.im.chat.api;

import java.util.List;

import unnamed.ApiRequest;

/** A page of the recipients one broadcast (task) of a label did not reach. */
public class GroupSendErrorMemberApi implements ApiRequest {
    /**
     * Stays 0 unless setPageNumber is called, since an int field defaults to 0.
     */
    public int pageNumber;
    /**
     * Also 0 until set; nothing here checks for a positive size.
     */
    public int pageSize;
    public String userUid;
    public String labelId;
    /**
     * Picks the broadcast within the label named by labelId; both are strings here, while
     * GroupSendMessagesApi.Result.RecordsBean holds ids as long.
     */
    public String taskId;

    @Override
    public String getApi() {
        return "/groupSend/errorMembers";
    }

    public GroupSendErrorMemberApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupSendErrorMemberApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public GroupSendErrorMemberApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupSendErrorMemberApi setLabelId(String labelId) {
        this.labelId = labelId;
        return this;
    }

    public GroupSendErrorMemberApi setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public static class Result {
        /**
         * Counts the rows over every page, so it can exceed records.size(); comparing the two
         * tells whether more pages remain.
         */
        public int total;
        public List<Records> records;

        public int getTotal() {
            return total;
        }

        public List<Records> getRecords() {
            return records;
        }

        /** A recipient not reached: chatType 0 a friend, 1 a group. */
        public static class Records {
            public int chatType;
            /**
             * Holds a group's id rather than a user's when chatType is 1.
             */
            public String errorUserUid;

            public int getChatType() {
                return chatType;
            }

            public String getErrorUserUid() {
                return errorUserUid;
            }
        }
    }
}
