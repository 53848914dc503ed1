package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** Pins or unpins a message: msgStatus 1 pin for all, 2 pin for me, 3 unpin for all, 4 unpin for me. */
public class SetGroupMsgUpTopApi implements ApiRequest {
    private String groupId;
    private String userUid;
    private String smsgId;
    private int msgStatus;

    @Override
    public String getApi() {
        return "/group/upTop/set";
    }

    public SetGroupMsgUpTopApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public SetGroupMsgUpTopApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SetGroupMsgUpTopApi setSmsgId(String smsgId) {
        this.smsgId = smsgId;
        return this;
    }

    public SetGroupMsgUpTopApi setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
        return this;
    }

    /** The message's pin state for the user afterwards. */
    public static class Result {
        public int type;
    }
}
