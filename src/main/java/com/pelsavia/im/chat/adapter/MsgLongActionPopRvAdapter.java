/*
 * Renders ActionItem entries as text rows and resolves each row's colour resource at bind time.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;

/** The actions of a long-press menu, one text row each (in its own colour when given). */
public class MsgLongActionPopRvAdapter extends BaseQuickAdapter<MsgLongActionPopRvAdapter.ActionItem, BaseViewHolder> {
    public static class ActionItem {
        public final String text;
        /**
         * A colour resource id; 0 means none, and convert then uses the default popup colour.
         */
        public final int colorRes;

        public ActionItem(String text) {
            this(text, 0);
        }

        public ActionItem(String text, int colorRes) {
            this.text = text;
            this.colorRes = colorRes;
        }

        public String getText() {
            return text;
        }
    }

    public MsgLongActionPopRvAdapter() {
        super(R.layout.item_msg_long_action);
    }

    @Override
    public void convert(BaseViewHolder holder, ActionItem item) {
        TextView text = holder.getView(R.id.tv_action);
        text.setText(item.text);
        // The colour is set on every bind, so a reused row that showed a coloured action goes back
        // to the default for an uncoloured one.
        text.setTextColor(ContextCompat.getColor(text.getContext(), item.colorRes != 0 ? item.colorRes : R.color.popup_text));
    }
}
