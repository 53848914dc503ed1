/*
 * Wraps each sticker package in an Item whose status drives the add button. Convert draws cover,
 * name and description from the bean, and both the label and the enabled state from the status.
 * Callers move the status with setStatus; the button only changes when the row is rebound.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.bean.StickersPackageBean;

import unnamed.ImageLoader;

/** The sticker mall's package rows: cover, name, description and an "add" button showing the row's status. */
public class FrgStickersMallPackageRvAdapter extends BaseQuickAdapter<FrgStickersMallPackageRvAdapter.Item, BaseViewHolder> {

    public FrgStickersMallPackageRvAdapter() {
        super(R.layout.item_stickers_mall_package);
    }

    @Override
    protected void convert(BaseViewHolder holder, Item item) {
        StickersPackageBean bean = item.getPackageBean();
        ImageLoader.getInstance().load(bean.getThumbUrl())
                .placeholder(R.drawable.error_image_icon_no_corner)
                .error(R.drawable.error_image_icon_no_corner)
                .into(holder.<ImageView>getView(R.id.iv_package));
        holder.setText(R.id.tv_package_name, bean.getName());
        holder.setText(R.id.tv_package_desc, bean.getDescription());
        TextView add = holder.getView(R.id.bt_add);
        // ADDED and ADDING have their own labels; any other value, including NOT_ADDED, shows the
        // "add to" text.
        add.setText(item.status == Item.ADDED ? R.string.chat_emoji_added
                : item.status == Item.ADDING ? R.string.chat_emoji_adding : R.string.chat_emoji_add_to);
        // Only NOT_ADDED leaves the button clickable, so a package cannot be added again while it
        // is being added or once it is added.
        add.setEnabled(item.status == Item.NOT_ADDED);
    }

    /** A package row: 0 not added, 1 being added, 2 added. */
    public static class Item {
        public static final int NOT_ADDED = 0;
        public static final int ADDING = 1;
        public static final int ADDED = 2;

        public final StickersPackageBean packageBean;
        /**
         * Mutable and public: changing it does not redraw the row by itself, so the caller must
         * notify the adapter afterwards.
         */
        public int status;

        public Item(StickersPackageBean packageBean) {
            this.packageBean = packageBean;
            // The starting state comes from the bean: a downloaded package starts as ADDED,
            // anything else as NOT_ADDED; ADDING is only ever set from outside.
            this.status = packageBean.getDownLoad() ? ADDED : NOT_ADDED;
        }

        public StickersPackageBean getPackageBean() {
            return packageBean;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
