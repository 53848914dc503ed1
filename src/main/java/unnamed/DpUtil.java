/*
 * Converts dp to pixels with the app's display metrics, rounded to the nearest pixel: 10 dp at
 * density 2.0 gives 20.
 */
package unnamed;

import android.util.TypedValue;

import com.blankj.utilcode.util.Utils;

/** Density-independent lengths in pixels. */
public class DpUtil {
    public static int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Utils.getApp().getResources().getDisplayMetrics()));
    }
}
