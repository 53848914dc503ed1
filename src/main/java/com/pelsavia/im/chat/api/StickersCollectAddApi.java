/*
 * Builds the request that saves one sticker to the user's collection, through setters that return
 * the same object so calls chain, and the path from getApi.
 */
package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** Adds a sticker to the user's collected stickers. */
public class StickersCollectAddApi implements ApiRequest {
    public String userUid;
    /**
     * The same key StickersBean keeps in its stickersKey field.
     */
    public String stickersKey;
    public String contentUrl;
    public String thumbUrl;
    /**
     * Boxed, so width, height and size stay null rather than 0 when their setters are never
     * called; the setters take primitives and autobox.
     */
    public Integer width;
    public Integer height;
    public Long size;

    @Override
    public String getApi() {
        return "/stickers/collect/add";
    }

    public StickersCollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersCollectAddApi setStickersKey(String stickersKey) {
        this.stickersKey = stickersKey;
        return this;
    }

    public StickersCollectAddApi setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public StickersCollectAddApi setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    public StickersCollectAddApi setWidth(int width) {
        this.width = width;
        return this;
    }

    public StickersCollectAddApi setHeight(int height) {
        this.height = height;
        return this;
    }

    public StickersCollectAddApi setSize(long size) {
        this.size = size;
        return this;
    }
}
