/*
 * Builds its children in code, in a horizontal row: a password field taking the spare width, then
 * a clear label, then a show or hide label. A text watcher on the field updates the clear label's
 * visibility and then passes the whole text to the listener. The clear label shows when showClear
 * is on and, if follow-input is on, only while the field has text.
 */
package com.pelsavia.base.view.custom.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavia.base.R;

/**
 * A password field: the hidden-text input, a clear button and a show/hide toggle. With follow-input
 * on, the clear button shows only while there is text.
 */
public class PasswordEditView extends LinearLayout {
    /** Told the whole text after each change. */
    public interface OnInputChangeListener {
        /**
         * Called after every edit, including the one caused by the clear button, which sends "".
         */
        void onInputChange(String text);
    }

    private final EditText editText;
    private final TextView clear;
    private final TextView toggle;
    private boolean followInput;
    /**
     * It defaults to true, and followInput to false, so the clear label is visible from the start
     * until one of the setters changes that.
     */
    private boolean clearShown = true;
    private OnInputChangeListener listener;

    public PasswordEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        // The field starts with its text hidden.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setSingleLine(true);
        // Zero width with weight 1 makes the field take whatever width the two labels leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clear = new TextView(context);
        clear.setText(R.string.password_clear);
        // These padding values are raw pixels, not dp.
        clear.setPadding(16, 8, 16, 8);
        // Setting "" fires afterTextChanged, which updates the clear label and tells the listener
        // of the empty text.
        clear.setOnClickListener(v -> editText.setText(""));
        addView(clear);
        toggle = new TextView(context);
        toggle.setText(R.string.password_show);
        toggle.setPadding(16, 8, 16, 8);
        toggle.setOnClickListener(v -> toggleShown());
        addView(toggle);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility is updated before the listener runs, so the view's state is current
                // during the callback.
                updateClear();
                if (listener != null) {
                    listener.onInputChange(s.toString());
                }
            }
        });
        // Sets the starting visibility, since the watcher only runs after an edit.
        updateClear();
    }

    private void toggleShown() {
        boolean hidden = (editText.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (hidden ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        editText.setSelection(editText.length());
        toggle.setText(hidden ? R.string.password_hide : R.string.password_show);
    }

    private void updateClear() {
        // Example: followInput true with an empty field gives GONE, and after one character gives
        // VISIBLE. showClear(false) gives GONE either way.
        clear.setVisibility(clearShown && (!followInput || editText.length() > 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies at once, without waiting for the next edit.
     */
    public void setFollowInput(boolean followInput) {
        this.followInput = followInput;
        updateClear();
    }

    public void showClear(boolean show) {
        clearShown = show;
        updateClear();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returns the text as typed, with no trimming. It is empty, not null, when the field is blank.
     */
    public String getPassword() {
        return editText.getText().toString();
    }

    public void setInputChangeListener(OnInputChangeListener listener) {
        this.listener = listener;
    }
}
