package com.pelsavia.imsdk.contact.api;

import unnamed.ApiRequest;

/** A user as the asker sees them (a ContactEntity): names, avatar, disabled state, message time limit, online state. */
public class FriendDetailApi implements ApiRequest {
    private String userUid;
    private String friendUserUid;

    @Override
    public String getApi() {
        return "/contact/friend/detail";
    }

    public FriendDetailApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public FriendDetailApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
