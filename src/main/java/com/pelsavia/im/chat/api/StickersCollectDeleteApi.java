package com.pelsavia.im.chat.api;

import com.hjq.http.model.BodyType;

import java.util.List;

import unnamed.ApiRequest;
import unnamed.BodyTypeProvider;

/** Removes stickers, by id, from the user's collected stickers; sent as JSON for the id list. */
public class StickersCollectDeleteApi implements ApiRequest, BodyTypeProvider {
    public String userUid;
    public List<String> idList;

    @Override
    public String getApi() {
        return "/stickers/collect/delete";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    public StickersCollectDeleteApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersCollectDeleteApi setIdList(List<String> idList) {
        this.idList = idList;
        return this;
    }
}
