package com.pelsavia.im.chat.pop;

import android.content.Context;

import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.contact.bean.SecondNode;

import java.util.List;

/** Confirms sending a QR code picture to the chats chosen. */
public class QrShareConfirmPopup extends ForwardConfirmPopup {
    public QrShareConfirmPopup(Context context, List<SecondNode> targets) {
        super(context, targets);
    }

    @Override
    protected String describe() {
        return getContext().getString(R.string.chat_forward_confirm_qr);
    }
}
