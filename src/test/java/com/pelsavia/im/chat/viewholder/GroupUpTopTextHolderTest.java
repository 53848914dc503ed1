/*
 * Inflates the pinned-text row layout and fills a GroupUpTopTextHolder through its setters, then
 * reads its views back. The time fields are compared with TimeFormatter's output for the same
 * timestamp. An emoji code in the content becomes one ImageSpan, and the translation and its
 * divider follow setTranslateVisible.
 */
package com.pelsavia.im.chat.viewholder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelsavia.im.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.TextEmojiFilter;
import unnamed.TimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class GroupUpTopTextHolderTest {
    @Test
    public void aPinnedRowShowsItsTextWithEmojiImagesAndTheTranslationOnlyWhenTranslated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.item_group_up_top_text, new FrameLayout(activity), false);
        // The holder is built straight from the inflated row, with the flag and index shown, and
        // without any adapter.
        GroupUpTopTextHolder holder = new GroupUpTopTextHolder(row, true, 0);
        long time = System.currentTimeMillis();
        holder.setTimeText(time);
        holder.setTimeLabel(time);
        holder.setNicknameVisible(true, "Bobby");
        holder.setContentText("hi " + TextEmojiFilter.emojiTexts[1]);

        assertEquals(TimeFormatter.formatTime(time), holder.timeView.getText().toString());
        assertEquals(TimeFormatter.formatTimeLabel(time), holder.timeLabelView.getText().toString());
        assertEquals("Bobby", holder.nicknameView.getText().toString());
        Spanned content = (Spanned) holder.contentView.getText();
        assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
        // With these constructor values the item background ends fully transparent.
        assertEquals(0f, holder.itemBackground.getAlpha(), 0f);

        holder.setTranslateVisible(2);
        assertEquals(View.VISIBLE, holder.translateView.getVisibility());
        assertEquals(View.VISIBLE, holder.dividerView.getVisibility());
        // 2 shows both the translation and its divider, and 1 hides both.
        holder.setTranslateVisible(1);
        assertEquals(View.GONE, holder.translateView.getVisibility());
        assertEquals(View.GONE, holder.dividerView.getVisibility());
    }
}
