/*
 * Builds the input popup for naming a new subset from string resources, and wraps the caller's
 * listener so the typed text is trimmed and checked before the caller receives it.
 */
package com.pelsavia.imsdk.contact.pop;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavia.base.view.custom.CustomInputPopup;
import com.pelsavia.imsdk.contact.R;

import unnamed.ToastHelper;

/** Asks for a new subset's name; an empty one is refused. */
public class SubsetAddPopup extends CustomInputPopup {
    public interface OnConfirmListener {
        void onConfirm(String name);
    }

    public SubsetAddPopup(Context context) {
        super(context, context.getString(R.string.contact_subset_add), context.getString(R.string.cancel),
                context.getString(R.string.sure), context.getString(R.string.contact_subset_name_hint));
    }

    public SubsetAddPopup setOnConfirmListener(OnConfirmListener listener) {
        // Trimming comes before the check, so input of only spaces counts as empty: it shows a
        // toast and the listener is never called.
        setOnConfirmClickListener(content -> {
            String name = content.trim();
            if (TextUtils.isEmpty(name)) {
                ToastHelper.show(R.string.contact_subset_name_empty);
            } else {
                listener.onConfirm(name);
            }
        });
        return this;
    }
}
