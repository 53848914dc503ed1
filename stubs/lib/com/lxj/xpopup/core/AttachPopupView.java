// Stand-in for XPopup's AttachPopupView: a popup opened against its anchor view (popupInfo.atView), below it or above it.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void placeWindow(Window window) {
        View anchor = popupInfo.atView;
        if (anchor == null) {
            super.placeWindow(window);
            return;
        }
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = at[0];
        // With no position set, this stub always opens below the anchor; XPopup's AttachPopupView
        // picks the side with more room.
        lp.y = popupInfo.popupPosition == PopupPosition.Top ? at[1] - getMeasuredHeight() : at[1] + anchor.getHeight();
        window.setAttributes(lp);
    }
}
