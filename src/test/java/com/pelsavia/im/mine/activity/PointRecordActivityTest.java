/*
 * Seeds the stub server with point records in the current month and two months earlier. It then
 * opens the point record screen and checks the month label, the list rows and the gained total.
 * Next it picks the earlier month in the calendar dialog and checks that the label, the used and
 * gained totals and the first row switch to that month's records.
 */
package com.pelsavia.im.mine.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelsavia.im.mine.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PointRecordActivityTest extends MineFixture {
    /**
     * Locale.ROOT keeps the digits ASCII whatever the default locale is, so the same string serves
     * as the expected label and as the prefix of each createTime.
     */
    private static String month(Calendar c) {
        return new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(c.getTime());
    }

    @Test
    public void showsThisMonthThenAnotherMonthPicked() throws Exception {
        signInFully();
        Calendar now = Calendar.getInstance();
        Calendar before = Calendar.getInstance();
        // Calendar.add rolls the year as needed. In February, for example, this gives December of
        // the year before, so the seeded months stay distinct.
        before.add(Calendar.MONTH, -2);
        // The store is seeded under its lock, as every other store access in these tests is.
        synchronized (server.store) {
            server.store.table("pointRecords").add(uid, JsonParser.parseString("["
                    + "{recordName:'Daily sign-in',integral:5,createTime:'" + month(before) + "-02 08:00:00'},"
                    + "{recordName:'Sticker package',integral:-8,createTime:'" + month(before) + "-09 21:00:00'},"
                    + "{recordName:'Daily sign-in',integral:5,createTime:'" + month(now) + "-01 08:00:00'},"
                    + "{recordName:'Daily sign-in',integral:7,createTime:'" + month(now) + "-01 09:00:00'}]"));
        }
        PointRecordActivity screen = Robolectric.buildActivity(PointRecordActivity.class).setup().get();
        assertEquals(month(now), screen.mBinding.tvCalendar.getText().toString());
        // The rows arrive asynchronously, so both the row count and the total are polled; the
        // current month holds two sign-ins, 5 + 7 = 12.
        await(() -> screen.mBinding.rv.getChildCount() == 2 && "Gained 12".contentEquals(screen.mBinding.tvPointGet.getText()));
        // The 09:00 record comes first, so the list shows the newest record on top.
        assertEquals("+7", ((TextView) screen.mBinding.rv.getChildAt(0).findViewById(R.id.tv_integral)).getText().toString());

        screen.mBinding.btCalendar.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.date_picker_year)).setValue(before.get(Calendar.YEAR));
        ((NumberPicker) picker.findViewById(R.id.date_picker_month)).setValue(before.get(Calendar.MONTH) + 1);
        picker.findViewById(R.id.date_picker_confirm).performClick();
        assertEquals(month(before), screen.mBinding.tvCalendar.getText().toString());
        // In the earlier month the -8 sticker record shows as "Used 8", and the single sign-in
        // gives "Gained 5".
        await(() -> "Used 8".contentEquals(screen.mBinding.tvPointUsed.getText()) && "Gained 5".contentEquals(screen.mBinding.tvPointGet.getText()));
        // The record from the 9th is newer than the one from the 2nd, so it leads the list.
        assertEquals("Sticker package", ((TextView) screen.mBinding.rv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
