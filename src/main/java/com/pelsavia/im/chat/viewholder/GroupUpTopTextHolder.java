/*
 * Text row holder built on GroupUpTopViewHolder. The constructor finds the time, time label,
 * nickname, avatar, status, content, translation and divider views in the item layout. It also
 * installs emoji filters on both text views and a link movement method on the content. The setters
 * then fill the content and translation and show or hide the translation area together with its
 * divider.
 */
package com.pelsavia.im.chat.viewholder;

import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavia.base.view.custom.LinkMovementCustomMethod;
import com.pelsavia.im.chat.R;

import unnamed.TextEmojiFilter;

public class GroupUpTopTextHolder extends GroupUpTopViewHolder {
    //<editor-fold desc="Views">

    public TextView contentView;
    public TextView translateView;
    public View dividerView;

    //</editor-fold>

    public GroupUpTopTextHolder(@NonNull View itemView, boolean showAvatar, int textType) {
        super(itemView, showAvatar);
        timeView = itemView.findViewById(R.id.item_message_text_time_tv);
        timeLabelView = itemView.findViewById(R.id.tv_time);
        nicknameView = itemView.findViewById(R.id.item_message_text_nickname_tv);
        contentView = itemView.findViewById(R.id.item_message_text_content_tv);
        avatarView = itemView.findViewById(R.id.item_message_text_avatar);
        statusView = itemView.findViewById(R.id.item_message_text_status_iv);
        // Content and translation get the same emoji filter with the same argument, so both text
        // views display emoji in the same way.
        contentView.setFilters(new InputFilter[]{new TextEmojiFilter(itemView.getContext(), 22)});
        // TextView uses its movement method to handle touches on clickable spans in the content
        // text.
        contentView.setMovementMethod(LinkMovementCustomMethod.getInstance());
        translateView = itemView.findViewById(R.id.tv_translate);
        translateView.setFilters(new InputFilter[]{new TextEmojiFilter(itemView.getContext(), 22)});
        dividerView = itemView.findViewById(R.id.divider_translate);
    }

    public void setContentText(CharSequence content) {
        // Guards against layouts without this view, even though the constructor has already called
        // methods on it.
        if (contentView == null) {
            return;
        }
        contentView.setText(content);
    }

    public void setTranslateText(CharSequence text) {
        if (translateView == null) {
            return;
        }
        translateView.setText(text);
    }

    /**
     * 设置翻译区域是否显示
     *
     * @param translationStatus translation status; only 2 shows the translation area
     */
    public void setTranslateVisible(int translationStatus) {
        // Divider and translation are switched together, so the divider never appears without the
        // translation or the translation without its divider.
        if (translationStatus == 2) {
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            if (translateView != null) {
                translateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
            if (translateView != null) {
                translateView.setVisibility(View.GONE);
            }
        }
    }
}
