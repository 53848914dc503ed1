package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.pelsavia.im.chat.R;

/**
 * Tells that some (partial) or all of the chats chosen can't receive the forward: send to the rest
 * (partial only), see the details, or remove the refused chats. Each of the three closes it.
 */
public class MessageForwardErrorPopup extends CenterPopupView {
    public interface OnActionListener {
        void onConfirmClick();

        void onCancelClick();

        void onRemoveClick();
    }

    private final boolean partial;
    private OnActionListener listener;

    public MessageForwardErrorPopup(Context context, boolean partial) {
        super(context);
        this.partial = partial;
    }

    /** A listener set after show() still counts. */
    public void setOnConfirmClickListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_forward_error;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.tv_content)).setText(partial ? R.string.chat_forward_error_partial : R.string.chat_forward_error_all);
        findViewById(R.id.tv_confirm).setVisibility(partial ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirmClick();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancelClick();
            }
        });
        findViewById(R.id.tv_remove).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onRemoveClick();
            }
        });
    }
}
