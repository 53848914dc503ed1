package com.pelsavia.im.chat.bean;

/** One cell of the emoji panel: an emoji of TextEmojiFilter's set (its index there), or the delete key. */
public class EmojiBean {
    public static final int TYPE_EMOJI = 1;
    public static final int TYPE_DELETE = 2;

    public int resId;
    public int itemType;
    public int index;

    public EmojiBean(int resId, int itemType, int index) {
        this.resId = resId;
        this.itemType = itemType;
        this.index = index;
    }

    public int getItemType() {
        return itemType;
    }
}
