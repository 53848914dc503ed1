package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/** Lets through only what a password may hold: printable ASCII other than the space. */
public class PasswordInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c > ' ' && c < 127) {
                kept.append(c);
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
