package com.pelsavia.im.chat.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;

/** The rows of the notice's translation choices (a channel, or languages), each ticked when chosen. */
public class TranslateModifyRvNoticeAdapter extends BaseQuickAdapter<TranslateModifyRvNoticeAdapter.TranslateItem, BaseViewHolder> {
    /**
     * A channel or a language (slug = its code) to translate a notice with; for a language being
     * translated also its translation (content), whether an answer came and the error code of a failed one.
     */
    public static class TranslateItem {
        public String slug;
        public String name;
        public boolean selected;
        public String content;
        public boolean translated;
        public int errorCode;

        public TranslateItem(String slug, String name, boolean selected) {
            this.slug = slug;
            this.name = name;
            this.selected = selected;
        }

        public String getSlug() {
            return slug;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTranslated(boolean translated) {
            this.translated = translated;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    public TranslateModifyRvNoticeAdapter() {
        super(R.layout.item_notice_translate_choice);
    }

    @Override
    protected void convert(BaseViewHolder holder, TranslateItem item) {
        holder.setText(R.id.tv_name, item.getName());
        ((CheckBox) holder.getView(R.id.cb_choice)).setChecked(item.selected);
    }
}
