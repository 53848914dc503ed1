/*
 * Limits an edit so the whole text stays within a UTF-8 byte budget, trimming an oversized
 * insertion to its longest prefix that fits.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

import chat.cekrpqgi.yvaol830c9.R;

/** Keeps a text within a size in KB of UTF-8: what would pass it is cut off (never inside a character) and the user told. */
public class ByteLengthFilter implements InputFilter {
    private final Context context;
    private final int maxBytes;

    public ByteLengthFilter(Context context, float maxKb) {
        this.context = context;
        // For example, 1.5 KB gives 1536 bytes.
        this.maxBytes = (int) (maxKb * 1024);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Counts the bytes the text around the replaced range already uses.
        int room = maxBytes - bytes(dest.subSequence(0, dstart)) - bytes(dest.subSequence(dend, dest.length()));
        if (bytes(source.subSequence(start, end)) <= room) {
            return null;
        }
        int keep = start;
        while (keep < end) {
            // A surrogate pair is taken as one step, so a four-byte emoji with only 3 bytes of
            // room is dropped whole rather than split.
            int next = Character.isHighSurrogate(source.charAt(keep)) && keep + 1 < end ? keep + 2 : keep + 1;
            if (bytes(source.subSequence(start, next)) > room) {
                break;
            }
            keep = next;
        }
        ToastUtils.show(context.getString(R.string.chat_input_too_long));
        // Returning null earlier keeps the input unchanged; this returns only the prefix that
        // fits.
        return source.subSequence(start, keep);
    }

    private static int bytes(CharSequence text) {
        return text.toString().getBytes(StandardCharsets.UTF_8).length;
    }
}
