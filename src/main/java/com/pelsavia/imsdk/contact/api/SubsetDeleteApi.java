package com.pelsavia.imsdk.contact.api;

import unnamed.ApiRequest;

/** Deletes a subset; its contacts go to the default one (reply: true). */
public class SubsetDeleteApi implements ApiRequest {
    private String userUid;
    private String ugUuid;

    @Override
    public String getApi() {
        return "/contact/subset/delete";
    }

    public SubsetDeleteApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SubsetDeleteApi setUgUuid(String ugUuid) {
        this.ugUuid = ugUuid;
        return this;
    }
}
