/*
 * A view that shows an on or off background and flips state on each tap. All changes go through
 * setChecked, which updates the background and then tells the listener, so taps and calls from
 * code behave the same way.
 */
package com.pelsavia.base.view.custom.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavia.base.R;

/** An on/off switch: a tap flips it; its listener hears every change, a tap's or setChecked's. */
public class SwitchButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // It starts unchecked with the off background, matching the false default of checked.
        setBackgroundResource(R.drawable.switch_button_off);
        // A tap goes through setChecked, so the listener hears it like any other change.
        setOnClickListener(v -> setChecked(!checked));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value does nothing: the background is not reset and the listener is
        // not called.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        setBackgroundResource(checked ? R.drawable.switch_button_on : R.drawable.switch_button_off);
        // The state and background are updated before the call, so isChecked() inside the callback
        // already returns the new value.
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
