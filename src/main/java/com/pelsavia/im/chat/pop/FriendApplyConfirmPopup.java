package com.pelsavia.im.chat.pop;

import android.content.Context;

import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.im.chat.R;

/** Asks before a friend request goes to the stranger of a one-to-one chat. */
public class FriendApplyConfirmPopup extends CustomPopup {
    public FriendApplyConfirmPopup(Context context) {
        super(context, context.getString(R.string.chat_friend_apply_title), context.getString(R.string.chat_friend_apply_message));
    }

    public FriendApplyConfirmPopup setOnConfirmListener(OnConfirmClickListener listener) {
        setOnConfirmClickListener(listener);
        return this;
    }
}
