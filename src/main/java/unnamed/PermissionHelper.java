package unnamed;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.pelsavia.base.R;

import java.util.List;

/**
 * Asks, from the screen on top, for reading the device's files (its videos from Android 13 on);
 * the callback runs only once the permission is held, a refusal shows a toast.
 */
public class PermissionHelper {
    public interface Callback {
        void onGranted(@NonNull List<String> permissions);
    }

    public static void request(Callback callback) {
        Activity top = ActivityUtils.getTopActivity();
        if (top == null) {
            return;
        }
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        XXPermissions.with(top).permission(permission).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    callback.onGranted(permissions);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                ToastUtils.show(R.string.permission_storage_denied);
            }
        });
    }
}
