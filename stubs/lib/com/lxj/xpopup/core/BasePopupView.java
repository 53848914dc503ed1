// Stand-in for XPopup's BasePopupView: a popup whose content is getImplLayoutId(), shown in an android.app.Dialog (or, in view mode, over the activity's content).
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.lxj.xpopup.enums.PopupAnimation;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private Dialog dialog;
    /** View mode: the shade over the activity's content that holds the popup. */
    private FrameLayout shade;
    private OnBackPressedCallback backCallback;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    /** Runs once, after the content is inflated and before the popup first shows. */
    protected void onCreate() {
    }

    /** Where the popup's window goes; the subclasses place it. */
    protected void placeWindow(Window window) {
        window.setGravity(Gravity.CENTER);
    }

    /** Where the popup goes over the activity's content in view mode. */
    protected FrameLayout.LayoutParams viewLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public BasePopupView show() {
        if (isShow()) {
            return this;
        }
        if (!created) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            created = true;
            onCreate();
        }
        if (popupInfo.isViewMode && getContext() instanceof Activity) {
            showOver((Activity) getContext());
        } else {
            showDialog();
        }
        if (popupInfo.autoOpenSoftInput) {
            EditText edit = firstEditText(this);
            if (edit != null && edit.requestFocus()) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
            }
        }
        // In this stub onShow fires as soon as the popup is put up; XPopup calls it only after the
        // show animation has finished.
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow(this);
        }
        return this;
    }

    private void showDialog() {
        Dialog d = new Dialog(getContext());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(this);
        d.setCanceledOnTouchOutside(popupInfo.isDismissOnTouchOutside);
        d.setOnKeyListener((di, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !popupInfo.isDismissOnBackPressed);
        d.setOnDismissListener(di -> {
            if (dialog == d) {
                closed();
            }
        });
        Window window = d.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (popupInfo.hasShadowBg) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // This stub maps only this value, onto the platform dialog animation; XPopup plays its own
        // scale-and-fade animation on the popup view instead.
        if (popupInfo.popupAnimation == PopupAnimation.ScaleAlphaFromCenter) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
        window.setSoftInputMode((popupInfo.isMoveUpToKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                | (popupInfo.autoOpenSoftInput ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : 0));
        if (popupInfo.isLightStatusBar) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        placeWindow(window);
        dialog = d;
        d.show();
    }

    private void showOver(Activity activity) {
        FrameLayout s = new FrameLayout(activity);
        s.setBackgroundColor(popupInfo.hasShadowBg ? 0x80000000 : Color.TRANSPARENT);
        s.setOnClickListener(v -> {
            if (popupInfo.isDismissOnTouchOutside) {
                dismiss();
            }
        });
        // a touch on the popup itself does not reach the shade
        setClickable(true);
        s.addView(this, viewLayoutParams());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(s, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shade = s;
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (popupInfo.isDismissOnBackPressed) {
                        dismiss();
                    }
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback((ComponentActivity) activity, backCallback);
        }
    }

    /**
     * In this stub the popup closes at once and onDismiss runs before this returns; XPopup's
     * dismiss first plays the dismiss animation and calls onDismiss after it ends.
     */
    public void dismiss() {
        if (shade != null) {
            ((ViewGroup) shade.getParent()).removeView(shade);
            if (backCallback != null) {
                backCallback.setEnabled(false);
                backCallback = null;
            }
            closed();
        } else if (dialog != null) {
            Dialog d = dialog;
            d.dismiss();
            if (dialog == d) {
                closed();
            }
        }
    }

    public boolean isShow() {
        return dialog != null || shade != null;
    }

    private void closed() {
        dialog = null;
        shade = null;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            created = false;
        }
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss(this);
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
