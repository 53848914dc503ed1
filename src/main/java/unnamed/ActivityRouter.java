package unnamed;

import android.content.ComponentName;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;

/** Intents for screens named by their class name. */
public class ActivityRouter {
    public static Intent createIntent(String activityClassName) {
        return new Intent().setComponent(new ComponentName(Utils.getApp(), activityClassName));
    }
}
