package com.pelsavia.im.chat.bean;

import java.util.ArrayList;
import java.util.List;

/** A page of the emoji panel and its icon in the panel's bar: the emoji, the collected stickers, or an added sticker package. */
public class EmojiPackage {
    public static final int TYPE_EMOJI = 0;
    public static final int TYPE_COLLECT = 1;
    public static final int TYPE_STICKERS = 2;

    public String id;
    public String name;
    public int type;
    /** The bar's icon: a drawable, else the image at iconUrl. */
    public int iconRes;
    public String iconUrl;
    public boolean isSelect;
    public List<EmojiBean> emojis = new ArrayList<>();
}
