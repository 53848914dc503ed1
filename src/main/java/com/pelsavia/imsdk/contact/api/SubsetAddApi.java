package com.pelsavia.imsdk.contact.api;

import unnamed.ApiRequest;

/** Adds a subset at the end of the list (reply: the SubsetEntity). */
public class SubsetAddApi implements ApiRequest {
    private String userUid;
    private String ugName;

    @Override
    public String getApi() {
        return "/contact/subset/add";
    }

    public SubsetAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SubsetAddApi setUgName(String ugName) {
        this.ugName = ugName;
        return this;
    }
}
