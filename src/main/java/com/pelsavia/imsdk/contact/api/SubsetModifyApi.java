package com.pelsavia.imsdk.contact.api;

import unnamed.ApiRequest;

/** Renames a subset (ugName) or moves it to place ugOrder (reply: the SubsetEntity as it is now). */
public class SubsetModifyApi implements ApiRequest {
    private String userUid;
    private String ugUuid;
    private Long ugOrder;
    private String ugName;

    @Override
    public String getApi() {
        return "/contact/subset/modify";
    }

    public SubsetModifyApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SubsetModifyApi setUgUuid(String ugUuid) {
        this.ugUuid = ugUuid;
        return this;
    }

    public SubsetModifyApi setUgOrder(Long ugOrder) {
        this.ugOrder = ugOrder;
        return this;
    }

    public SubsetModifyApi setUgName(String ugName) {
        this.ugName = ugName;
        return this;
    }
}
