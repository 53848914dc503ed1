/*
 * Attached popup whose message text is also its only button. With askAgain false, a tap closes the
 * popup and confirms. With askAgain true, a tap keeps the popup open and calls onCancel instead.
 * The caller can then use setMessage to show the next question and clear askAgain, so the next tap
 * confirms.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.AttachPopupView;
import com.pelsavia.im.chat.R;

/**
 * A one-button popup over a sticker. A tap on the button confirms; when the popup asks twice
 * (askAgain), the first tap goes to onCancel, which may show the second question through setMessage.
 */
public class StickersConfirmPopup extends AttachPopupView {

    public interface OnConfirmClickListener {
        void onConfirmClick();

        void onCancel();
    }

    /**
     * Both fields can change while the popup is shown. The click handler reads askAgain at tap
     * time, so setMessage changes what the next tap does.
     */
    private String message;
    private boolean askAgain;
    private OnConfirmClickListener listener;

    public StickersConfirmPopup(Context context, String message, boolean askAgain) {
        super(context);
        this.message = message;
        this.askAgain = askAgain;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message, boolean askAgain) {
        this.message = message;
        this.askAgain = askAgain;
        // The view is null before onCreate has built the content. In that case only the fields
        // change, and onCreate shows the new message later.
        TextView tv = findViewById(R.id.tv_message);
        if (tv != null) {
            tv.setText(message);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_stickers_confirm;
    }

    @Override
    protected void onCreate() {
        TextView tv = findViewById(R.id.tv_message);
        tv.setText(message);
        tv.setOnClickListener(v -> {
            // An ask-again tap does not dismiss the popup. Closing it after onCancel is left to
            // the listener.
            if (askAgain) {
                if (listener != null) {
                    listener.onCancel();
                }
                return;
            }
            dismiss();
            if (listener != null) {
                listener.onConfirmClick();
            }
        });
    }
}
