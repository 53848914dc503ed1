/*
 * Gives the response shape for a page of join applications: the records of the current page and
 * the total over all pages. Each record holds an application's ids, its group, the applicant's
 * details and a beStatus that matches one of RecordsBean's three constants.
 */
package com.pelsavia.im.chat.api;

import java.util.List;

/** A page of group join applications, as GroupApplyListByUserIdApi answers. */
public class GroupApplyListApi {
    public static class Result {
        public List<RecordsBean> records;
        /**
         * Counts all matching applications, not just this page's records; compare it with the
         * records loaded so far to tell whether more pages remain.
         */
        public int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getTotal() {
            return total;
        }

        /** One application to join a group. */
        public static class RecordsBean {
            public static final int WAITING = 0;
            public static final int AGREED = 1;
            public static final int REFUSED = 2;

            public String memreqUuid;
            public String groupId;
            public String groupName;
            /** The applicant. */
            public String beInviteUserId;
            public String nickname;
            public String avatar;
            public String applyDesc;
            public long createTime;
            /**
             * Holds one of WAITING, AGREED or REFUSED. setBeStatus lets a caller update a record
             * locally after it is verified.
             */
            public int beStatus;

            public String getMemreqUuid() {
                return memreqUuid;
            }

            public String getGroupId() {
                return groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public String getBeInviteUserId() {
                return beInviteUserId;
            }

            public void setBeStatus(int beStatus) {
                this.beStatus = beStatus;
            }
        }
    }
}
