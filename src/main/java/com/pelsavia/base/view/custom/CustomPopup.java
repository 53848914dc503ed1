/*
 * A centred confirm popup. onCreate fills the title and message, hiding each when it is empty, and
 * wires the two buttons. Confirm closes the popup only if both dismissOnConfirm and the popup's
 * autoDismiss are true, then calls the listener. Cancel always closes the popup and then calls the
 * onCancelClick hook, which subclasses override.
 */
package com.pelsavia.base.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.pelsavia.base.R;

/** A confirm popup: title, message, cancel and confirm. A listener set after show() still counts. */
public class CustomPopup extends CenterPopupView {

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    private final String title;
    private final String content;
    private final String cancelText;
    private final String confirmText;
    private final boolean dismissOnConfirm;
    private final boolean showCancel;
    private OnConfirmClickListener onConfirmClickListener;

    /**
     * Uses the layout's default button texts, closes on confirm, and shows cancel.
     */
    public CustomPopup(Context context, String title, String message) {
        this(context, null, null, title, message, true, true);
    }

    /** Null button texts keep the default ones. */
    protected CustomPopup(Context context, String cancelText, String confirmText, String title, String content, boolean dismissOnConfirm, boolean showCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        // When false, confirm leaves the popup open, for example when a forced update must not be
        // dismissed.
        this.dismissOnConfirm = dismissOnConfirm;
        this.showCancel = showCancel;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        onConfirmClickListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_custom;
    }

    @Override
    protected void onCreate() {
        // A null or empty title or message hides its view rather than leaving a blank gap.
        showText(R.id.tv_title, title);
        showText(R.id.tv_content, content);
        TextView cancel = findViewById(R.id.tv_cancel);
        if (cancelText != null) {
            cancel.setText(cancelText);
        }
        // When hidden, the cancel button still has its click handler, but it cannot be tapped.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> {
            // The popup is dismissed before the hook runs, so a subclass's cancel callback sees it
            // already closing.
            dismiss();
            onCancelClick();
        });
        TextView confirm = findViewById(R.id.tv_confirm);
        if (confirmText != null) {
            confirm.setText(confirmText);
        }
        confirm.setOnClickListener(v -> {
            // Both flags must be true. Example: dismissOnConfirm true with autoDismiss false keeps
            // the popup open.
            if (dismissOnConfirm && popupInfo.autoDismiss) {
                dismiss();
            }
            // The listener field is read when the click happens, not in onCreate, which is why a
            // listener set after show() still fires.
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onConfirmClick();
            }
        });
    }

    /**
     * The base class does nothing on cancel. CustomRightBluePopup overrides this to forward the
     * cancel to its own listener.
     */
    protected void onCancelClick() {
    }

    private void showText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so both hide the view.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
