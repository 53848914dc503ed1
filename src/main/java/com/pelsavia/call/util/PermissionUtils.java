package com.pelsavia.call.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The overlay (float window) permission the call screens need. */
public class PermissionUtils {
    public static final PermissionUtils INSTANCE = new PermissionUtils();

    public boolean checkFloatPermissionNoRequest(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** onGranted runs when the permission is held; otherwise the system page to grant it opens and onOther runs. */
    public void checkFloatPermission(Activity activity, Function0<Unit> onGranted, Function0<Unit> onOther) {
        if (checkFloatPermissionNoRequest(activity)) {
            onGranted.invoke();
            return;
        }
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
        if (onOther != null) {
            onOther.invoke();
        }
    }
}
