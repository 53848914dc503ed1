package unnamed;

import android.app.Activity;

import com.pelsavia.base.service.AppUpdater;

/** Makes the update flow for a screen. */
public final class AppUpdaterFactory {
    private AppUpdaterFactory() {
    }

    public static AppUpdater create(Activity activity) {
        return new AppUpdater(activity);
    }
}
