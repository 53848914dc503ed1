package com.pelsavia.imsdk.contact.api;

import unnamed.ApiRequest;

/** A friend's profile as the user keeps them: names, role, subset, and the chat's pin and do-not-disturb (1 on). */
public class FriendDetailApi implements ApiRequest {
    private String friendUserUid;
    private String userUid;

    @Override
    public String getApi() {
        return "/contact/friend/detail";
    }

    public FriendDetailApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }

    public FriendDetailApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
