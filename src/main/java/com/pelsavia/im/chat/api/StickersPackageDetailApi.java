package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** A sticker package by its id (stickersSetId), with its stickers and whether the user added it. */
public class StickersPackageDetailApi implements ApiRequest {
    public String userUid;
    public String stickersSetId;

    @Override
    public String getApi() {
        return "/stickers/package/detail";
    }

    public StickersPackageDetailApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersPackageDetailApi setStickersSetId(String stickersSetId) {
        this.stickersSetId = stickersSetId;
        return this;
    }
}
