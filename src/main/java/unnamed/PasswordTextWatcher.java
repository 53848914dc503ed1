/*
 * Strips every whitespace character after each edit and puts the result back with setText, moving
 * the cursor left by the number of characters removed. The setText call fires this watcher again,
 * but that pass finds nothing left to strip, so the equals check ends the loop.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps whitespace out of a password field, whatever way it got in, and the cursor where it was. */
public class PasswordTextWatcher implements TextWatcher {
    private final EditText editText;

    public PasswordTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String stripped = text.replaceAll("\\s", "");
        if (!stripped.equals(text)) {
            // Example: "ab c" with the cursor at 4 becomes "abc" and the cursor 4 - 1 = 3. The
            // clamp keeps the selection inside the new text.
            int cursor = Math.max(0, Math.min(stripped.length(), editText.getSelectionStart() - (text.length() - stripped.length())));
            editText.setText(stripped);
            editText.setSelection(cursor);
        }
    }
}
