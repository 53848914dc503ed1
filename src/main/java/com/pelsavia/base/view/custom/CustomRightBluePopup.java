/*
 * A CustomPopup whose confirm text uses the popup_accent colour, and which reports a cancel tap to
 * an optional listener. The shorter constructors pass null texts, which keeps the layout's default
 * button labels, and always close on confirm with cancel shown.
 */
package com.pelsavia.base.view.custom;

import android.content.Context;
import android.widget.TextView;

import com.pelsavia.base.R;

/** A confirm popup with a blue confirm button on the right; may hide cancel and tell of it. */
public class CustomRightBluePopup extends CustomPopup {

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    private OnCancelClickListener onCancelClickListener;

    public CustomRightBluePopup(Context context, String title, String content) {
        // Both button texts keep their defaults.
        this(context, null, null, title, content, true, true);
    }

    /**
     * Only the confirm label is replaced; the cancel label stays the default.
     */
    public CustomRightBluePopup(Context context, String confirmText, String title, String content) {
        this(context, null, confirmText, title, content, true, true);
    }

    public CustomRightBluePopup(Context context, String cancelText, String confirmText, String title, String content) {
        this(context, cancelText, confirmText, title, content, true, true);
    }

    /**
     * AppUpdater passes !forceUpdate as showCancel, so a forced update hides cancel and leaves
     * only confirm.
     */
    public CustomRightBluePopup(Context context, String cancelText, String confirmText, String title, String content, boolean dismissOnConfirm, boolean showCancel) {
        super(context, cancelText, confirmText, title, content, dismissOnConfirm, showCancel);
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        onCancelClickListener = listener;
    }

    @Override
    protected void onCreate() {
        // The base class sets the texts and handlers first; only the confirm colour is changed
        // afterwards.
        super.onCreate();
        ((TextView) findViewById(R.id.tv_confirm)).setTextColor(getResources().getColor(R.color.popup_accent, null));
    }

    @Override
    protected void onCancelClick() {
        // This runs after the base class has dismissed the popup. With no listener set, cancel
        // just closes it.
        if (onCancelClickListener != null) {
            onCancelClickListener.onCancelClick();
        }
    }
}
