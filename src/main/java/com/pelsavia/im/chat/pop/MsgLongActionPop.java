/*
 * Long-press action menu attached to a view. It lists the given ActionItems in a vertical list. A
 * tap closes the menu and then passes both the tapped position and the matching item to the
 * listener, if one is set.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.AttachPopupView;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.MsgLongActionPopRvAdapter;

import java.util.List;

/** A long-press menu beside the view it is opened at; a tap closes it and hands the action to the listener. */
public class MsgLongActionPop extends AttachPopupView {
    public interface OnActionClickListener {
        void onActionClick(int position, MsgLongActionPopRvAdapter.ActionItem action);
    }

    /**
     * The list is kept by reference and given to the adapter. The click handler reads the item
     * from this same list, so position and item match only while the list is not changed during
     * display.
     */
    private final List<MsgLongActionPopRvAdapter.ActionItem> actions;
    private OnActionClickListener listener;

    public MsgLongActionPop(Context context, List<MsgLongActionPopRvAdapter.ActionItem> actions) {
        super(context);
        this.actions = actions;
    }

    public MsgLongActionPop setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_msg_long_action;
    }

    @Override
    protected void onCreate() {
        MsgLongActionPopRvAdapter adapter = new MsgLongActionPopRvAdapter();
        adapter.setList(actions);
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            if (listener != null) {
                // The item comes from actions rather than the adapter, and both hold the same
                // entries after setList.
                listener.onActionClick(position, actions.get(position));
            }
        });
        RecyclerView list = findViewById(R.id.rv_actions);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }
}
