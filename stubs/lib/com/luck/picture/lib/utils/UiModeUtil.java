// Stand-in for the UiModeUtil the app takes from PictureSelector's utils: whether night mode is on.
package com.luck.picture.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class UiModeUtil {
    private UiModeUtil() {
    }

    public static boolean isDarkMode(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }
}
