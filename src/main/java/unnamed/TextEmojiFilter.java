/*
 * Lays an image over each known emoji in newly entered text, while the characters themselves stay
 * in the text. emojiTexts and emojiResIds are parallel arrays: the text at index i is drawn with
 * the drawable at index i, so both must keep the same order and length. The constructor fixes the
 * image edge in pixels, and filter scans each entry and spans every match.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import chat.cekrpqgi.yvaol830c9.R;

/**
 * Shows the emoji of the app's set as their images, size sp high: the text keeps the emoji
 * characters (emojiTexts), so a message carries them as text.
 */
public class TextEmojiFilter implements InputFilter {
    public static final String[] emojiTexts = {
        "\uD83D\uDE04", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE05", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0E",
        "\uD83E\uDD14", "\uD83D\uDE10", "\uD83D\uDE2A", "\uD83D\uDE31", "\uD83D\uDE20", "\uD83D\uDE0F", "\uD83D\uDE22", "\uD83D\uDE18",
        "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDC4C", "\u2764", "\uD83D\uDD25", "\uD83D\uDE2D", "\uD83C\uDF89"};
    public static final int[] emojiResIds = {
        R.drawable.e_01_smile, R.drawable.e_02_joy, R.drawable.e_03_heart_eyes, R.drawable.e_04_sweat_smile,
        R.drawable.e_05_wink, R.drawable.e_06_blush, R.drawable.e_07_yum, R.drawable.e_08_sunglasses,
        R.drawable.e_09_thinking, R.drawable.e_10_neutral, R.drawable.e_11_sleepy, R.drawable.e_12_scream,
        R.drawable.e_13_angry, R.drawable.e_14_smirk, R.drawable.e_15_cry, R.drawable.e_16_kiss,
        R.drawable.e_17_thumbs_up, R.drawable.e_18_clap, R.drawable.e_19_pray, R.drawable.e_20_ok_hand,
        R.drawable.e_21_heart, R.drawable.e_22_fire, R.drawable.e_23_sob, R.drawable.e_24_party};

    private final Context context;
    private final int sizePx;

    public TextEmojiFilter(Context context, float sizeSp) {
        this.context = context;
        // The sp size becomes pixels through the display metrics and is truncated by the cast: at
        // a scale of 1.5, 15 sp is 22.5 and becomes 22 px.
        this.sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics());
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder out = null;
        String text = source.subSequence(start, end).toString();
        for (int i = 0; i < emojiTexts.length; i++) {
            // Resuming past each match gives repeats side by side a span each; the offsets fall
            // within source[start, end), the same range out is built from.
            for (int at = text.indexOf(emojiTexts[i]); at >= 0; at = text.indexOf(emojiTexts[i], at + emojiTexts[i].length())) {
                if (out == null) {
                    // Built only on the first match; when nothing matches, the null return tells
                    // the framework to keep the input unchanged.
                    out = new SpannableStringBuilder(source, start, end);
                }
                Drawable image = context.getResources().getDrawable(emojiResIds[i], null);
                image.setBounds(0, 0, sizePx, sizePx);
                // EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge out of the image span.
                out.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BOTTOM), at, at + emojiTexts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return out;
    }
}
