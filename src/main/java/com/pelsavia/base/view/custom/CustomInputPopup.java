/*
 * A centred popup with a title, a hint-bearing text field and two buttons. Cancel only closes it.
 * Confirm may close it, depending on the popup's autoDismiss setting, and then passes the field's
 * current text to the listener, if one is set.
 */
package com.pelsavia.base.view.custom;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.pelsavia.base.R;

/** A popup with a text field; confirm hands over the typed text. */
public class CustomInputPopup extends CenterPopupView {

    /**
     * The text is passed exactly as typed, so it may be empty. It is not trimmed.
     */
    public interface OnConfirmClickListener {
        void onConfirmClick(String content);
    }

    private final String title;
    private final String cancelText;
    private final String confirmText;
    private final String hint;
    private OnConfirmClickListener onConfirmClickListener;

    public CustomInputPopup(Context context, String title, String cancelText, String confirmText, String hint) {
        super(context);
        this.title = title;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.hint = hint;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        onConfirmClickListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_custom_input;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // The confirm lambda captures this field and reads it at tap time, so the listener gets
        // whatever is in the field at that moment.
        EditText input = findViewById(R.id.et_input);
        input.setHint(hint);
        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setText(cancelText);
        // Cancel never calls the confirm listener.
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = findViewById(R.id.tv_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            // Closing depends on the popup's own autoDismiss flag. The listener still runs after
            // dismiss() and reads the captured field.
            if (popupInfo.autoDismiss) {
                dismiss();
            }
            // With no listener set, confirm does nothing beyond the optional dismiss.
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onConfirmClick(input.getText().toString());
            }
        });
    }
}
