/*
 * Shows the messages held inside a merged forward in a RecyclerView, using the same holder factory
 * and binding builder as the chat screen. setMessages copies the given list. getItemViewType maps
 * each message type to a view type, and onBindViewHolder maps it back. Each holder is created once
 * and wired to act, and every bind passes the row's message and the one before it. Every action,
 * from a holder or from a tapped link, reaches the single listener with its flag argument set to
 * false.
 */
package com.pelsavia.im.chat.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavia.im.chat.viewholder.BaseMessageHolder;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.CallManager;
import unnamed.MessageHolderFactory;
import unnamed.MessageViewType;

/**
 * The messages inside a merged forward, drawn as the chat draws its rows, each as received. A tap
 * on a row's content is action 0 (source: the message type), a link in a text action 6 (the URL);
 * past the deepest layer a nested forward does not react.
 */
public class ForwardDetailAdapter extends RecyclerView.Adapter<BaseMessageHolder> {
    private final boolean isGroup;
    private final boolean beyondMaxLayers;
    /**
     * The adapter's own copy, so later changes to the caller's list do not show until setMessages
     * is called again.
     */
    private final List<MsgBean> messages = new ArrayList<>();
    private BaseMessageHolder.MessageActionListener actionListener;

    public ForwardDetailAdapter(boolean isGroup, boolean beyondMaxLayers) {
        this.isGroup = isGroup;
        this.beyondMaxLayers = beyondMaxLayers;
    }

    public void setMessages(List<MsgBean> list) {
        messages.clear();
        messages.addAll(list);
        // The whole list is replaced, so every row is redrawn rather than diffed.
        notifyDataSetChanged();
    }

    public void setActionListener(BaseMessageHolder.MessageActionListener listener) {
        actionListener = listener;
    }

    /** Drops the messages and the listener. */
    public void release() {
        messages.clear();
        actionListener = null;
        notifyDataSetChanged();
    }

    /**
     * Actions are dropped while no listener is set, for example after release. The holder's own
     * flag is never passed on: false always goes in its place.
     */
    private void act(int position, int source, int action, String value) {
        if (actionListener != null) {
            actionListener.onAction(position, source, action, false, value);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return MessageViewType.getViewType(0, messages.get(position).getMessageType());
    }

    @NonNull
    @Override
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseMessageHolder holder = MessageHolderFactory.create(parent, viewType);
        holder.setShowRole(isGroup);
        // Wired once per holder; the position comes from the holder's callback at action time, not
        // from this line, so a recycled holder reports the row it shows now.
        holder.setActionListener((position, source, action, flag, value) -> act(position, source, action, value));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {
        MsgBean msg = messages.get(position);
        // Recovers the message type from the view type, so the binder and the nested-forward check
        // work on the same value the holder was created for.
        int type = MessageViewType.getMessageType(getItemViewType(position));
        // Set on every bind, because holders are recycled; otherwise a holder that once showed a
        // too-deep nested forward would stay disabled for any other row.
        holder.clickDisabled = beyondMaxLayers && type == MsgBean.TYPE_MERGE_FORWARD;
        // The first row gets no previous message. The link listener captures this bind's position
        // and type and reports the URL as action 6.
        CallManager.with(type).position(position).holder(holder).message(msg)
                .previousMessage(position > 0 ? messages.get(position - 1) : null)
                .groupChat(isGroup).showNickname(true).receiptsDisabled(true)
                .textListener(url -> act(position, type, 6, url))
                .bind();
    }
}
