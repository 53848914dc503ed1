/*
 * Shows each TranslateOption by its name only; the code travels in the item but is not displayed.
 */
package com.pelsavia.im.chat.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;

/** The rows of the translation picker: channels or languages, by name. */
public class TranslateModifyRvAdapter extends BaseQuickAdapter<TranslateModifyRvAdapter.TranslateOption, BaseViewHolder> {

    public TranslateModifyRvAdapter() {
        super(R.layout.item_translate_modify_rv);
    }

    @Override
    protected void convert(BaseViewHolder holder, TranslateOption item) {
        // Only the name is bound, so two options with the same name look the same.
        holder.setText(R.id.tv_name, item.getName());
    }

    /** A channel or a language: its code and its name. */
    public static class TranslateOption {
        public String code;
        public String name;

        /**
         * The empty constructor and the setters let an option be created blank and filled in
         * afterwards.
         */
        public TranslateOption() {
        }

        public TranslateOption(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
