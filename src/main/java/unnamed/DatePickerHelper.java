/*
 * Builds a bottom dialog in code with a cancel/confirm bar above year and month NumberPickers,
 * starting at the initial date's year and month. Confirm closes the dialog and reports the first
 * instant of the chosen month, in local time, as a PickedDate; cancel only closes it. Colours,
 * text size, wheel padding and wheel height come from PickerOptions.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import chat.cekrpqgi.yvaol830c9.R;

import java.util.Calendar;
import java.util.Date;

/** A month picker: year and month wheels under a bar with cancel and confirm. */
public class DatePickerHelper {
    public interface OnDatePickedListener {
        void onPicked(PickedDate date);
    }

    public static void show(Activity activity, Date initial, PickerOptions options, OnDatePickedListener listener) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initial);
        Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(options.titleBgColor);
        TextView cancel = button(activity, R.id.date_picker_cancel, options.cancelText, options.cancelColor, options);
        TextView confirm = button(activity, R.id.date_picker_confirm, options.confirmText, options.confirmColor, options);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setBackgroundColor(options.bgColor);
        wheels.setPadding(0, options.offset, 0, options.offset);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The years run from ten years before this year to this year, raised to the initial year
        // when that is later: with this year Y and an initial year of Y+1, the wheel spans Y-10 to
        // Y+1.
        NumberPicker year = wheel(activity, R.id.date_picker_year, thisYear - 10, Math.max(thisYear, calendar.get(Calendar.YEAR)), calendar.get(Calendar.YEAR), options);
        // Calendar months count from 0, so one is added to show 1..12, and the confirm handler
        // subtracts it again.
        NumberPicker month = wheel(activity, R.id.date_picker_month, 1, 12, calendar.get(Calendar.MONTH) + 1, options);
        // The wheel height is visibleItemCount times itemHeight in pixels when that product is
        // positive, for example 5 × 40 = 200, and wrap content otherwise.
        int height = options.visibleItemCount * options.itemHeight > 0 ? options.visibleItemCount * options.itemHeight : LinearLayout.LayoutParams.WRAP_CONTENT;
        wheels.addView(year, new LinearLayout.LayoutParams(0, height, 1));
        wheels.addView(month, new LinearLayout.LayoutParams(0, height, 1));
        root.addView(wheels);
        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            Calendar picked = Calendar.getInstance();
            // clear() removes the current time of day that getInstance set, so the result is
            // midnight on the first of the chosen month.
            picked.clear();
            picked.set(year.getValue(), month.getValue() - 1, 1);
            listener.onPicked(new PickedDate(picked.getTimeInMillis()));
        });
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private static TextView button(Activity activity, int id, String text, int color, PickerOptions options) {
        TextView button = new TextView(activity);
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, options.textSize);
        button.setGravity(Gravity.CENTER);
        // The padding is 24 raw pixels, not dp.
        button.setPadding(0, 24, 0, 24);
        return button;
    }

    private static NumberPicker wheel(Activity activity, int id, int min, int max, int value, PickerOptions options) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setId(id);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }
}
