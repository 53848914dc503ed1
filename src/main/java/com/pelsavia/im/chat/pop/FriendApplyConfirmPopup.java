/*
 * A yes/no dialog. Cancel only closes it, while confirm closes it and then calls the listener if
 * one was set.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.pelsavia.im.chat.R;

/** Asks to confirm sending a friend application to the chat's peer. */
public class FriendApplyConfirmPopup extends CenterPopupView {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public FriendApplyConfirmPopup(Context context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained onto the constructor. With no listener, confirm just
     * closes the dialog.
     */
    public FriendApplyConfirmPopup setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_friend_apply_confirm;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }
}
