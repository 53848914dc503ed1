package com.pelsavia.im.chat.bean;

import java.util.ArrayList;
import java.util.List;

/** An added sticker package as the chat's emoji panel keeps it: a page of its stickers. */
public class BigEmojiPackage extends EmojiPackage {
    public String thumbUrl;
    public List<StickersBean> stickers = new ArrayList<>();

    public BigEmojiPackage(StickersPackageBean bean) {
        this.id = bean.getId();
        this.name = bean.getName();
        this.thumbUrl = bean.getThumbUrl();
        this.type = TYPE_STICKERS;
        this.iconUrl = thumbUrl;
        if (bean.getStickersList() != null) {
            stickers.addAll(bean.getStickersList());
        }
    }
}
