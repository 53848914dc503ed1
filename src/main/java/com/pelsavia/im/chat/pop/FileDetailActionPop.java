package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BottomPopupView;
import com.pelsavia.im.chat.R;

/**
 * The file page's "more" menu across the bottom: open the file (or download it first); for a chat's
 * file message also forward it, and cancel; for another file a cancel item when asked for.
 */
public class FileDetailActionPop extends BottomPopupView {
    public interface OnActionListener {
        void onOpen();

        default void onCancel() {
        }

        default void onForward() {
        }
    }

    private final boolean showCancel;
    private final boolean showForward;
    private OnActionListener listener;

    /** The menu of a chat's file message: open, forward, cancel. */
    public FileDetailActionPop(Context context) {
        super(context);
        this.showCancel = true;
        this.showForward = true;
    }

    public FileDetailActionPop(Context context, boolean showCancel) {
        super(context);
        this.showCancel = showCancel;
        this.showForward = false;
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
        View forward = findViewById(R.id.tv_forward);
        forward.setVisibility(showForward ? VISIBLE : GONE);
        forward.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onForward();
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
