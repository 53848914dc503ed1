package com.pelsavia.im.chat.pop;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;
import com.pelsavia.im.chat.R;

/** The file page's "more" menu across the bottom: open (or download), forward, cancel. */
public class FileDetailActionPop extends BottomPopupView {
    public interface ActionListener {
        void onOpen();

        void onForward();
    }

    private ActionListener actionListener;

    public FileDetailActionPop(Context context) {
        super(context);
    }

    public FileDetailActionPop setActionListener(ActionListener listener) {
        actionListener = listener;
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
            if (actionListener != null) {
                actionListener.onOpen();
            }
        });
        findViewById(R.id.tv_forward).setOnClickListener(v -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onForward();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
