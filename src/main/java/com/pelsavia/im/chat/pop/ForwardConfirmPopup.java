/*
 * Base for confirm dialogs that show the chosen chats as a horizontal row of heads above a
 * one-line summary and Cancel / Send buttons. Subclasses supply only the summary, through
 * describe(), and onCreate reads it when it builds the content, not in the constructor. Cancel
 * only closes the dialog. Send closes it and then calls the confirm listener if one is set.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.contact.bean.SecondNode;

import java.util.ArrayList;
import java.util.List;

/** Asks to confirm sending something to the chats chosen: their heads, what is sent, cancel and send. */
public abstract class ForwardConfirmPopup extends CenterPopupView {
    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    private final List<SecondNode> targets;
    private OnConfirmClickListener onConfirmClickListener;

    protected ForwardConfirmPopup(Context context, List<SecondNode> targets) {
        super(context);
        // The targets are copied into a new list, so later changes to the caller's list do not
        // change the heads shown.
        this.targets = new ArrayList<>(targets);
    }

    /** What is sent, as one line. */
    protected abstract String describe();

    /** A listener set after show() still counts. */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        onConfirmClickListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_forward_confirm;
    }

    @Override
    protected void onCreate() {
        RecyclerView heads = findViewById(R.id.rv_targets);
        heads.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The head rows reuse the nested adapter of MessageForwardConfirmPopup, which binds each
        // SecondNode's name and avatar.
        heads.setAdapter(new MessageForwardConfirmPopup.ForwardRvAdapter(R.layout.item_contacts_select_seleted_rv, targets));
        ((TextView) findViewById(R.id.tv_content)).setText(describe());
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // The listener field is read at click time, not when it is set, so a missing listener
        // makes Send only close the dialog.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (onConfirmClickListener != null) {
                onConfirmClickListener.onConfirmClick();
            }
        });
    }
}
