package com.pelsavia.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.pelsavia.im.chat.R;

/** Asks to confirm deleting messages; confirming hands the listener whether to delete them on the server too. */
public class MessageDeleteConfirmPopup extends CenterPopupView {
    public interface OnConfirmClickListener {
        void onConfirm(boolean fromServer);
    }

    private final boolean fromServer;
    private OnConfirmClickListener listener;

    public MessageDeleteConfirmPopup(Context context, boolean fromServer) {
        super(context);
        this.fromServer = fromServer;
    }

    /** A listener set after show() still counts. */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_delete_confirm;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm(fromServer);
            }
        });
    }
}
