// Stand-in for XPopup's PopupInfo: the options a popup is shown with, set by XPopup.Builder.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean hasShadowBg = true;
    /** Inflate the content afresh (and run onCreate again) on the next show. */
    public boolean isDestroyOnDismiss;
    public View atView;
    public PopupPosition popupPosition;
    public PopupAnimation popupAnimation;
    public XPopupCallback xPopupCallback;
    /** Read by popups that have a dark look. */
    public boolean isDarkTheme;
    public boolean isLightStatusBar;
    /** Shown as a view over the activity's content instead of in a dialog window. */
    public boolean isViewMode;
    public boolean autoOpenSoftInput;
    public boolean isMoveUpToKeyboard = true;
    /** Read by popups that close themselves when one of their buttons is clicked. */
    public boolean autoDismiss = true;
}
