/*
 * Binds each pinned message to a GroupUpTopTextHolder row. The sender's name and avatar come from
 * the message itself, except for the user's own messages, which use the values given to
 * setSelfNickname and setSelfAvatar. Those setters should run before rows bind, since rows already
 * shown keep the older values until they are rebound. Row taps and pin-mark taps both go to the
 * listener given at construction.
 */
package com.pelsavia.im.chat.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.viewholder.GroupUpTopTextHolder;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;

import unnamed.MsgTextParser;

/**
 * A group's pinned messages, oldest first: sender, time and text; a tap on a row locates the
 * message in the chat, a tap on its pin mark asks to change the pin.
 */
public class GroupUpTopListAdapter extends RecyclerView.Adapter<GroupUpTopTextHolder> {
    public interface OnItemActionListener {
        void onTopStatusClick(MsgBean msg);

        void onLocateClick(MsgBean msg);
    }

    private final List<MsgBean> messages;
    private final boolean showAvatar;
    private final OnItemActionListener listener;
    /**
     * Null until setSelfAvatar is called; read only for rows the user sent.
     */
    private String selfAvatar;
    private String selfNickname;

    public GroupUpTopListAdapter(List<MsgBean> messages, String chatId, boolean showAvatar, OnItemActionListener listener) {
        this.messages = messages;
        this.showAvatar = showAvatar;
        this.listener = listener;
    }

    public void setSelfAvatar(String selfAvatar) {
        this.selfAvatar = selfAvatar;
    }

    public void setSelfNickname(String selfNickname) {
        this.selfNickname = selfNickname;
    }

    @NonNull
    @Override
    public GroupUpTopTextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the text layout whatever the viewType; the holder gets showAvatar and a
        // fixed 0.
        return new GroupUpTopTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_up_top_text, parent, false), showAvatar, 0);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupUpTopTextHolder holder, int position) {
        MsgBean msg = messages.get(position);
        holder.setTimeLabel(msg.getLocalSendTime());
        holder.setTimeText(msg.getLocalSendTime());
        // Own messages take selfNickname in place of the message's sender name; the name is always
        // made visible.
        holder.setNicknameVisible(true, msg.isMeSend() ? selfNickname : msg.getFromNickName());
        holder.loadAvatar(msg.isMeSend() ? selfAvatar : msg.getFromAvatar());
        // A new parser is built on each bind to turn the message into display text.
        holder.setContentText(new MsgTextParser(0).parse(msg));
        holder.setTranslateVisible(0);
        holder.statusView.setImageResource(R.drawable.ic_group_up_top);
        // Both click lambdas capture this position's msg and are replaced on rebind, so a reused
        // holder never reports its previous message. The listener is called without a null check.
        holder.statusView.setOnClickListener(v -> listener.onTopStatusClick(msg));
        holder.itemView.setOnClickListener(v -> listener.onLocateClick(msg));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
