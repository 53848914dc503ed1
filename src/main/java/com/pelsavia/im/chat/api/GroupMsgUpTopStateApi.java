/*
 * Asks for one message's pin state in a group for a given user. The answer maps to a Result whose
 * type holds the state code.
 */
package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** A message's pin state for the user: 0 none, 1 pinned for all, 2 pinned for me, 3 both. */
public class GroupMsgUpTopStateApi implements ApiRequest {
    private String groupId;
    private String userUid;
    private String msgId;

    @Override
    public String getApi() {
        return "/group/upTop/state";
    }

    public GroupMsgUpTopStateApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupMsgUpTopStateApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupMsgUpTopStateApi setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public static class Result {
        /**
         * A boxed Integer, so an answer without a type leaves it null instead of 0; check for null
         * before unboxing.
         */
        public Integer type;

        public Integer getType() {
            return type;
        }
    }
}
