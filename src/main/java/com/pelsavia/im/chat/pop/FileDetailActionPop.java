package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BottomPopupView;
import com.pelsavia.im.chat.R;

/** The file page's "more" menu across the bottom: open the file (or download it first), and a cancel item when asked for. */
public class FileDetailActionPop extends BottomPopupView {
    public interface OnActionListener {
        void onOpen();

        void onCancel();
    }

    private final boolean showCancel;
    private OnActionListener listener;

    public FileDetailActionPop(Context context, boolean showCancel) {
        super(context);
        this.showCancel = showCancel;
    }

    public FileDetailActionPop setOnActionListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_detail_action;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_open).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onOpen();
            }
        });
        View cancel = findViewById(R.id.tv_cancel);
        cancel.setVisibility(showCancel ? VISIBLE : GONE);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }
}
