/*
 * Base RecyclerView holder whose view fields are assigned by subclasses such as
 * GroupUpTopTextHolder. Its setters fill time, time label, avatar and nickname, and all except
 * setTimeVisible skip views the layout does not have. The selected and showAvatar flags are only
 * stored here.
 */
package com.pelsavia.im.chat.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavia.im.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import unnamed.ImageLoader;
import unnamed.TimeFormatter;

public class GroupUpTopViewHolder extends RecyclerView.ViewHolder {

    //<editor-fold desc="Views">
    public TextView timeView;
    public TextView nicknameView;
    public TextView timeLabelView;
    public ImageView statusView;
    public CircleImageView avatarView;
    public View itemBackground;
    //</editor-fold>


    public boolean selected;
    /**
     * Set from the constructor; no code in this class reads it.
     */
    public boolean showAvatar;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTimeText(long message_time) {
        if (timeView != null) {
            // timeView gets formatTime and timeLabelView gets formatTimeLabel. BaseMessageHolder
            // instead puts formatTimeLabel in its timeView.
            timeView.setText(TimeFormatter.formatTime(message_time));
        }
    }

    public void setTimeLabel(long message_time) {
        if (timeLabelView != null) {
            timeLabelView.setText(TimeFormatter.formatTimeLabel(message_time));
        }
    }

    public void loadAvatar(String url) {
        if (avatarView == null) {
            return;
        }
        // The default avatar appears while loading and again if the load fails.
        ImageLoader.getInstance().load(url).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(avatarView);
    }

    public void setAvatarResource(int resId) {
        if (avatarView == null) {
            return;
        }
        avatarView.setImageResource(resId);
    }

    public void setNicknameVisible(boolean show, String nickname) {
        if (nicknameView == null) {
            return;
        }
        if (show) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(nickname);
        } else {
            nicknameView.setVisibility(View.GONE);
        }
    }

    public void setTimeVisible(boolean visible) {
        // There is no null check, so this may only be called on layouts that provide timeView.
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public GroupUpTopViewHolder(@NonNull View itemView, Boolean showAvatar) {
        super(itemView);
        itemBackground = itemView.findViewById(R.id.bg_item);
        if (itemBackground != null) {
            // Start transparent, which means not highlighted.
            itemBackground.setAlpha(0F);
        }
        // showAvatar is a boxed Boolean that gets unboxed here, so passing null throws
        // NullPointerException.
        this.showAvatar = showAvatar;
    }
}
