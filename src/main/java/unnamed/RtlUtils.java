package unnamed;

import android.content.Context;
import android.view.View;

/** Whether the screen lays out right to left (as for Arabic or Hebrew). */
public class RtlUtils {
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
