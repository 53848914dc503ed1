package com.pelsavia.imsdk.contact.pop;

import android.content.Context;

import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.imsdk.contact.R;

/** Asks before a subset is deleted, telling that its contacts go to the default subset. */
public class SubsetDeleteTipsPopup extends CustomPopup {
    public interface OnConfirmListener {
        void onConfirm();
    }

    public SubsetDeleteTipsPopup(Context context) {
        super(context, context.getString(R.string.contact_subset_delete), context.getString(R.string.contact_subset_delete_tips));
    }

    public SubsetDeleteTipsPopup setOnConfirmListener(OnConfirmListener listener) {
        setOnConfirmClickListener(listener::onConfirm);
        return this;
    }
}
