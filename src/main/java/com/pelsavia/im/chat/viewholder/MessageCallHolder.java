/*
 * Holder for call-record messages. The constructor finds the views, keeps the content on a single
 * line and registers one CallListener with CallManager for each mask not yet registered.
 * bindMessage is emptied so no send-status handling runs. bindCall picks the icon from video or
 * audio and direction, and sets the text.
 */
package com.pelsavia.im.chat.viewholder;

import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.MsgBean;

import unnamed.CallListener;
import unnamed.CallManager;
import unnamed.TextEmojiFilter;

public class MessageCallHolder extends BaseMessageHolder {
    //<editor-fold desc="Views">
    public View callIconView;
    public TextView contentView;
    public View callAreaView;
    //</editor-fold>

    @Override
    public void bindEvents(int position) {
        super.bindEvents(position);
        // The bind position is passed as bindLongClick's type, so the long-click listener receives
        // that position as its type argument.
        bindLongClick(callAreaView, position);
    }

    public MessageCallHolder(@NonNull View itemView, boolean showAlias, int mask) {
        super(itemView, showAlias);
        // Here the view with the time id serves as readStatusView, and tv_time serves as timeView.
        readStatusView = itemView.findViewById(R.id.item_message_text_time_tv);
        timeView = itemView.findViewById(R.id.tv_time);
        nicknameView = itemView.findViewById(R.id.item_message_text_nickname_tv);
        roleView = itemView.findViewById(R.id.item_message_text_role);
        roleNameView = itemView.findViewById(R.id.tv_role_name);
        callAreaView = itemView.findViewById(R.id.area_long_click);
        contentView = itemView.findViewById(R.id.item_message_text_content_tv);
        avatarView = itemView.findViewById(R.id.item_message_text_avatar);
        callIconView = itemView.findViewById(R.id.iv_icon);
        contentView.setFilters(new InputFilter[]{new TextEmojiFilter(itemView.getContext(), 22)});
        contentView.setSingleLine(true);
        // The isRegistered check means holders built with the same mask share one listener instead
        // of registering a new one for each row.
        if (!CallManager.isRegistered(mask)) {
            CallListener callListener = new CallListener(mask);
            CallManager.register(mask, callListener);
        }
    }

    /**
     * Empty on purpose, so call rows show no send status and skip the stored-message lookup.
     */
    @Override
    public void bindMessage(int position, MsgBean msgBean, boolean outgoingContent) {

    }

    public void bindCall(String text, boolean isVideo, boolean fromMe) {
        // For example, a video call from me uses the video "to" icon; an incoming audio call uses
        // the audio "from" icon.
        if (isVideo) {
            callIconView.setBackgroundResource(fromMe ? R.drawable.ic_message_call_video_to : R.drawable.ic_message_call_video_from);
        } else {
            callIconView.setBackgroundResource(fromMe ? R.drawable.ic_message_call_audio_to : R.drawable.ic_message_call_audio_from);
        }

        contentView.setText(text);
    }
}
