package com.pelsavia.im.chat.bean;

import java.util.List;

/** A sticker package as the server describes it; downLoad tells whether the user has added it. */
public class StickersPackageBean {
    public String id;
    public String name;
    public String description;
    public String thumbUrl;
    public boolean downLoad;
    public List<StickersBean> stickersList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean getDownLoad() {
        return downLoad;
    }

    public List<StickersBean> getStickersList() {
        return stickersList;
    }
}
