package unnamed;

import android.Manifest;
import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks, from the screen on top, for the storage access the file pages need: reading and writing
 * storage, which the downloader (Aria) checks before it starts a task.
 */
public class PermissionHelper {
    /** Told when the access is granted; a refusal is told with a toast unless onDenied is overridden. */
    public interface Callback {
        void onGranted(List<String> permissions);

        default void onDenied(List<String> permissions) {
            ToastUtils.show(com.pelsavia.im.chat.R.string.permission_storage_denied);
        }
    }

    public static void request(Callback callback) {
        Activity top = ActivityUtils.getTopActivity();
        if (top == null) {
            callback.onDenied(new ArrayList<>());
            return;
        }
        XXPermissions.with(top).permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                callback.onGranted(permissions);
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                callback.onDenied(permissions);
            }
        });
    }
}
