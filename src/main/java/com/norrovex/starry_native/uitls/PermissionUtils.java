/*
 * Asks at runtime only for those of the given permissions that the activity does not yet hold.
 */
package com.norrovex.starry_native.uitls;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    // region 权限检测
    public static void checkAndRequestPermissions(Activity activity, int requestCode, String... permissions) {
        // 遍历出未授权的权限
        List<String> deniedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            // PermissionChecker can also return a denied app-op result, which is not equal to
            // PERMISSION_DENIED and so is not added here.
            if (PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        // When every permission is already granted, no request is made, so no result arrives for
        // requestCode.
        if (!deniedPermissions.isEmpty()) {
            activity.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
        }
    }
    // endregion 权限检测
}
