package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** The sticker packages the user added (a list of StickersPackageBean). */
public class StickersPackageUsedListApi implements ApiRequest {
    @Override
    public String getApi() {
        return "/stickers/package/used/list";
    }
}
