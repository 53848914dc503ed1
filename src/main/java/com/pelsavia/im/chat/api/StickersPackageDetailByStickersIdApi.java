package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** The sticker package a sticker (stickersId) belongs to, with its stickers and whether the user added it. */
public class StickersPackageDetailByStickersIdApi implements ApiRequest {
    public String userUid;
    public String stickersId;

    @Override
    public String getApi() {
        return "/stickers/package/detailByStickersId";
    }

    public StickersPackageDetailByStickersIdApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersPackageDetailByStickersIdApi setStickersId(String stickersId) {
        this.stickersId = stickersId;
        return this;
    }
}
