/*
 * Binds each EmojiBean to an image cell by setting its drawable resource directly. The delete key
 * is simply another bean with its own resource id.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.bean.EmojiBean;

import java.util.List;

/** Emoji cells (and the delete key) as images. */
public class QuickEmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {

    public QuickEmojiAdapter(List<EmojiBean> items) {
        super(R.layout.item_quick_emoji, items);
    }

    @Override
    protected void convert(BaseViewHolder holder, EmojiBean item) {
        ((ImageView) holder.getView(R.id.iv_emoji)).setImageResource(item.resId);
    }
}
