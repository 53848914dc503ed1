/*
 * Builds the request that sends one message to the friends and groups under a label, through
 * chained setters and the path from getApi. Unlike the other fields, mtype also has a getter, so
 * code holding the request can read back the message's kind.
 */
package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** Broadcasts a message to a label's friends and groups: mtype 0 text, 1 image, 2 video, 5 file; body as JSON. */
public class GroupSendSendMessageApi implements ApiRequest {
    /**
     * The id that GroupSendCreateLabelApi answers with.
     */
    public String labelId;
    public String userUid;
    public int mtype;
    public String body;

    @Override
    public String getApi() {
        return "/groupSend/send";
    }

    public GroupSendSendMessageApi setLabelId(String labelId) {
        this.labelId = labelId;
        return this;
    }

    public GroupSendSendMessageApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GroupSendSendMessageApi setMtype(int mtype) {
        this.mtype = mtype;
        return this;
    }

    public int getMtype() {
        return mtype;
    }

    public GroupSendSendMessageApi setBody(String body) {
        this.body = body;
        return this;
    }
}
