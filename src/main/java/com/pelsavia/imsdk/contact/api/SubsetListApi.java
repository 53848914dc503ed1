/*
 * A request for the subset-list endpoint; getApi gives its path, and the chaining setter fills the
 * only field, userUid.
 */
package com.pelsavia.imsdk.contact.api;

import unnamed.ApiRequest;

/** The user's subsets in order (reply: List<SubsetEntity>). */
public class SubsetListApi implements ApiRequest {
    private String userUid;

    @Override
    public String getApi() {
        return "/contact/subset/list";
    }

    public SubsetListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }
}
