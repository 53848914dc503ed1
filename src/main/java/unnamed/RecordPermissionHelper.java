/*
 * Takes the top activity and asks XXPermissions for RECORD_AUDIO, passing the library's answer on
 * to Callback. With no activity on top, the request is never made and onDenied runs at once, on
 * the calling thread.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

import chat.cekrpqgi.yvaol830c9.R;

/** Asks for the microphone from the activity on top; the answer may come later. */
public class RecordPermissionHelper {

    /** Told the answer; unless overridden, a refusal is told to the user. */
    public abstract static class Callback {
        public abstract void onGranted(@NonNull List<String> grantedPermissions);

        /**
         * The granted list is empty in every call made by request below.
         */
        public void onDenied(@NonNull List<String> deniedPermissions, @NonNull List<String> grantedPermissions) {
            ToastUtils.show(R.string.audio_toast_permission_denied);
        }
    }

    public static void request(Callback callback) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            // With no screen to ask from, this counts as a refusal with nothing granted.
            callback.onDenied(List.of(Manifest.permission.RECORD_AUDIO), new ArrayList<>());
            return;
        }
        XXPermissions.with(activity).permission(Manifest.permission.RECORD_AUDIO).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                // allGranted is not checked. Only one permission is asked, so this list holds
                // RECORD_AUDIO.
                callback.onGranted(permissions);
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                // doNotAskAgain is dropped, so a callback cannot tell a permanent refusal from a
                // single one.
                callback.onDenied(permissions, new ArrayList<>());
            }
        });
    }
}
