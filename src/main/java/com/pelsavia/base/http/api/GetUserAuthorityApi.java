package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** Whether the user's role has one right (authorityType, e.g. "UPFILE": upload files); a Boolean. */
public class GetUserAuthorityApi implements ApiRequest {
    public String userUid;
    public String authorityType;

    @Override
    public String getApi() {
        return "/user/authority";
    }

    public GetUserAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GetUserAuthorityApi setAuthorityType(String authorityType) {
        this.authorityType = authorityType;
        return this;
    }
}
