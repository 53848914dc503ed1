/*
 * Binds each sticker's thumbnail into one grid cell, and does nothing else.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.bean.StickersBean;

import unnamed.ImageLoader;

/** A grid of single stickers, each shown by its thumbnail. */
public class FrgStickersMallFeaturedRvAdapter extends BaseQuickAdapter<StickersBean, BaseViewHolder> {

    public FrgStickersMallFeaturedRvAdapter() {
        super(R.layout.item_stickers_mall_featured);
    }

    @Override
    protected void convert(BaseViewHolder holder, StickersBean item) {
        // Placeholder and error share one drawable, so a thumbnail that is still loading looks the
        // same as one that failed.
        ImageLoader.getInstance().load(item.getThumbUrl())
                .placeholder(R.drawable.error_image_icon_no_corner)
                .error(R.drawable.error_image_icon_no_corner)
                .into(holder.<ImageView>getView(R.id.iv_sticker));
    }
}
