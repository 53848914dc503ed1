/*
 * Carries the fields of a complaint request for the "/complain" path. Each one is set through a
 * chained setter that returns the same object.
 */
package com.pelsavia.base.activity.complain;

import unnamed.ApiRequest;

/** A complaint about a user (type "0") or a group ("1"). */
public class ComplainApi implements ApiRequest {
    /**
     * The id of the complained-about user or group, read together with type.
     */
    private String targetId;
    private String type;
    private String content;

    @Override
    public String getApi() {
        return "/complain";
    }

    public ComplainApi setTargetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    public ComplainApi setType(String type) {
        this.type = type;
        return this;
    }

    public ComplainApi setContent(String content) {
        this.content = content;
        return this;
    }
}
