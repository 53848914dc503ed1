package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** A page of the user's collected stickers, newest first (a list of StickersBean). */
public class StickersCollectListApi implements ApiRequest {
    public int pageNumber;
    public int pageSize;

    @Override
    public String getApi() {
        return "/stickers/collect/list";
    }

    public StickersCollectListApi setPage(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        return this;
    }
}
