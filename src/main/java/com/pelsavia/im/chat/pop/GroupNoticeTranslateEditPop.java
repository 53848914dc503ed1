/*
 * Dialog that edits one translation item's text in an input box. Confirm closes it and passes the
 * trimmed text to the listener given at construction.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.TranslateModifyRvNoticeAdapter;

/** Edits one language's translation by hand; confirm hands back the text. */
public class GroupNoticeTranslateEditPop extends CenterPopupView {
    public interface OnEditConfirmListener {
        void onConfirm(String result);
    }

    /**
     * Supplies the title (its name) and the starting text of the input box.
     */
    private final TranslateModifyRvNoticeAdapter.TranslateItem item;
    private final OnEditConfirmListener listener;

    public GroupNoticeTranslateEditPop(Context context, TranslateModifyRvNoticeAdapter.TranslateItem item, OnEditConfirmListener listener) {
        super(context);
        this.item = item;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_group_notice_translate_edit;
    }

    @Override
    protected void onCreate() {
        EditText input = findViewById(R.id.et_content);
        // When the item's error code is positive, the box starts empty instead of showing the
        // item's content.
        input.setText(item.getErrorCode() > 0 ? "" : item.getContent());
        ((TextView) findViewById(R.id.tv_title)).setText(item.getName());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            // The listener is called with no null check, so the constructor must receive a
            // non-null one. The result may be an empty string, for example when the input is only
            // spaces.
            listener.onConfirm(input.getText().toString().trim());
        });
    }
}
