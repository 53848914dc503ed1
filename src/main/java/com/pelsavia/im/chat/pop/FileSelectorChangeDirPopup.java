/*
 * Shows a two-choice menu attached to a header view and reports the choice through Callback. Both
 * buttons close the menu before the callback runs, and an unset callback makes either button only
 * close it.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.AttachPopupView;
import com.pelsavia.im.chat.R;

/** Opened below the file selector's header: pick a file from elsewhere on the device, or cancel. */
public class FileSelectorChangeDirPopup extends AttachPopupView {
    public interface Callback {
        void onPickFile();

        void onCancel();
    }

    private Callback callback;

    public FileSelectorChangeDirPopup(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_selector_change_dir;
    }

    @Override
    protected void onCreate() {
        // dismiss() is called before the callback, so the callback runs with the menu already
        // closing.
        findViewById(R.id.tv_pick_file).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onPickFile();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        });
    }
}
