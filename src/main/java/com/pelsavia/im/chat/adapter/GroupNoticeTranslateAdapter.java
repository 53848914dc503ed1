/*
 * Binds one translation row per language, switching between the translating text and the result
 * with the item's translated flag. The item type is shared with TranslateModifyRvNoticeAdapter.
 */
package com.pelsavia.im.chat.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;

/** Each chosen language with its translation: "translating" until the answer, a failed one marked for a retry tap. */
public class GroupNoticeTranslateAdapter extends BaseQuickAdapter<TranslateModifyRvNoticeAdapter.TranslateItem, BaseViewHolder> {
    public GroupNoticeTranslateAdapter() {
        super(R.layout.item_group_notice_translate);
        // Taps on the content (retry) and on the edit area go to the library's child-click
        // callback.
        addChildClickViewIds(R.id.ll_content, R.id.ll_edit);
    }

    @Override
    protected void convert(BaseViewHolder holder, TranslateModifyRvNoticeAdapter.TranslateItem item) {
        holder.setText(R.id.tv_language, item.getName());
        TextView content = holder.getView(R.id.tv_content);
        // The content shows only once translated is true; until then the translating text fills
        // the row.
        content.setText(item.translated ? item.getContent() : content.getContext().getString(R.string.chat_notice_translating));
        // Any errorCode above zero turns the text red. Zero or below keeps the normal title
        // colour.
        content.setTextColor(content.getContext().getColor(item.getErrorCode() > 0 ? R.color.group_send_failed : R.color.title_text));
        // The edit area stays hidden until the translation has arrived.
        holder.setGone(R.id.ll_edit, !item.translated);
    }
}
