package com.pelsavia.base.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.AppUtils;
import com.pelsavia.base.http.api.AppUpdateApi;
import com.pelsavia.base.view.custom.CustomRightBluePopup;

import chat.cekrpqgi.yvaol830c9.R;
import unnamed.DialogBuilder;

/** Offers a newer app: a popup whose confirm opens the download address (a forced update has no cancel). */
public class AppUpdater {
    /** Hears the result of a screen the update opened for a result. */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public final Activity activity;
    public ActivityResultListener activityResultListener;

    public AppUpdater(Activity activity) {
        this.activity = activity;
    }

    public ActivityResultListener getActivityResultListener() {
        return activityResultListener;
    }

    /** Shows the offer when result names a version newer than this app's; returns whether it did. */
    public boolean update(AppUpdateApi.UpdateResult result) {
        if (result.versionName == null || compare(result.versionName, AppUtils.getAppVersionName()) <= 0) {
            return false;
        }
        CustomRightBluePopup popup = new CustomRightBluePopup(activity, activity.getString(R.string.cancel),
                activity.getString(R.string.update_now), activity.getString(R.string.update_title, result.versionName),
                result.content == null ? "" : result.content, true, !result.forceUpdate);
        popup.setOnConfirmClickListener(() -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.downloadUrl))));
        new DialogBuilder.Builder(activity).setCancelable(!result.forceUpdate).setCustomPopup(popup).show();
        return true;
    }

    /** Compares dotted versions part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parse(x[i]) : 0, i < y.length ? parse(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
