package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.bean.EmojiPackage;

import java.util.List;

import unnamed.ImageEffects;
import unnamed.ImageLoader;

/** The emoji panel's bar: one icon a package, the selected one marked. */
public class EmojiPackageAdapter extends BaseQuickAdapter<EmojiPackage, BaseViewHolder> {

    public EmojiPackageAdapter(List<EmojiPackage> packages) {
        super(R.layout.item_emoji_package, packages);
    }

    @Override
    protected void convert(BaseViewHolder holder, EmojiPackage item) {
        ImageView icon = holder.getView(R.id.iv_icon);
        if (item.iconRes != 0) {
            icon.setImageResource(item.iconRes);
        } else {
            ImageLoader.getInstance().load(ImageEffects.getDownloadUrl(item.iconUrl)).placeholder(R.drawable.error_image_icon).error(R.drawable.error_image_icon).into(icon);
        }
        holder.setBackgroundResource(R.id.iv_icon, item.isSelect ? R.drawable.bg_emoji_package_selected : android.R.color.transparent);
    }
}
