/*
 * Confirm dialog for sending a friend's card. Its summary line is the card string formatted with
 * the friend's name.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;

import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.contact.bean.SecondNode;

import java.util.List;

/** Confirms sending a friend's card to the chats chosen. */
public class RecommendFriendConfirmPopup extends ForwardConfirmPopup {
    private final String name;

    public RecommendFriendConfirmPopup(Context context, String name, List<SecondNode> targets) {
        super(context, targets);
        this.name = name;
    }

    @Override
    protected String describe() {
        // The name is formatted into the string when the content is built. A null name appears as
        // "null".
        return getContext().getString(R.string.chat_forward_confirm_card, name);
    }
}
