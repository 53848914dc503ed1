// Stand-in for XXPermissions' OnPermissionCallback: told which of the asked permissions were granted and which denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    /** doNotAskAgain: the system will not ask the user for one of them again. */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
