package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** Asks a user to be friends (reply: true when the application is kept). */
public class SendApplyApi implements ApiRequest {
    private String userUid;
    private String friendUserUid;

    @Override
    public String getApi() {
        return "/contact/friend/apply";
    }

    public SendApplyApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SendApplyApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
