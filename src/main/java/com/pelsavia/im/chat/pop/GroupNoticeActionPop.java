/*
 * Bottom sheet with three ways to publish a group notice plus Cancel. Each of the three choices
 * goes through choose(), which closes the sheet and then calls the matching listener method.
 * Cancel only closes the sheet.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;
import com.pelsavia.im.chat.R;

/** How to publish a notice: tell the members, pin it, or both. */
public class GroupNoticeActionPop extends BottomPopupView {
    public interface ActionListener {
        void onNotifyOnly();

        void onPinOnly();

        void onNotifyAndPin();
    }

    private ActionListener listener;

    public GroupNoticeActionPop(Context context) {
        super(context);
    }

    public GroupNoticeActionPop setActionListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_group_notice_action;
    }

    @Override
    protected void onCreate() {
        // These lambdas call listener with no null check of their own. They rely on choose()
        // running them only when a listener is set.
        findViewById(R.id.tv_notify_only).setOnClickListener(v -> choose(() -> listener.onNotifyOnly()));
        findViewById(R.id.tv_pin_only).setOnClickListener(v -> choose(() -> listener.onPinOnly()));
        findViewById(R.id.tv_notify_pin).setOnClickListener(v -> choose(() -> listener.onNotifyAndPin()));
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * The sheet is always dismissed, but the action runs only when a listener exists, so an unset
     * listener leaves the choice without effect.
     */
    private void choose(Runnable action) {
        dismiss();
        if (listener != null) {
            action.run();
        }
    }
}
