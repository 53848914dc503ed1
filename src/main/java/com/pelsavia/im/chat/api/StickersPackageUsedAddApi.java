/*
 * Builds the request that adds a sticker package for a user, through two chained setters and the
 * endpoint path from getApi.
 */
package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** Adds a sticker package (stickersSetId) to the user's packages. */
public class StickersPackageUsedAddApi implements ApiRequest {
    public String userUid;
    /**
     * A package's id, as StickersPackageBean.id holds it.
     */
    public String stickersSetId;

    @Override
    public String getApi() {
        return "/stickers/package/used/add";
    }

    public StickersPackageUsedAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersPackageUsedAddApi setStickersSetId(String stickersSetId) {
        this.stickersSetId = stickersSetId;
        return this;
    }
}
