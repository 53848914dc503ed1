/*
 * Picks each grid cell's image by the sticker id. Three reserved ids map to built-in drawables,
 * and every other id loads the sticker's thumbnail from its download URL.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.bean.StickersBean;

import unnamed.ImageEffects;
import unnamed.ImageLoader;

/** The collected stickers' grid: the add cell (id -99), the stickers, and the dice (-10001) and rock-paper-scissors (-10002) cells. */
public class MyLikeEmojiAdapter extends BaseQuickAdapter<StickersBean, BaseViewHolder> {

    public MyLikeEmojiAdapter() {
        super(R.layout.item_like_emoji);
    }

    @Override
    protected void convert(BaseViewHolder holder, StickersBean item) {
        ImageView image = holder.getView(R.id.iv_sticker);
        // The ids are compared as strings with the constant first, so a null id goes to the
        // thumbnail branch instead of throwing.
        if ("-99".equals(item.getId())) {
            image.setImageResource(R.drawable.ic_sticker_add);
        } else if ("-10001".equals(item.getId())) {
            image.setImageResource(R.drawable.ic_sticker_dice);
        } else if ("-10002".equals(item.getId())) {
            image.setImageResource(R.drawable.ic_sticker_rps);
        } else {
            // The error icon also serves as the placeholder while the thumbnail loads.
            ImageLoader.getInstance().load(ImageEffects.getDownloadUrl(item.getThumbUrl())).placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon).into(image);
        }
    }
}
