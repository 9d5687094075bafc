/*
 * checkPermission trusts the system overlay setting first and asks vivo's manager only when the
 * system denies. Otherwise it grants only below Android 6.0. applyPermission opens the grant
 * screen, and the outcome is read by a later checkPermission call.
 */
package com.belrozo.game.plugin.rom.floating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.utils.RomUtils;
import com.belrozo.game.plugin.rom.floating.rom.VivoUtils;

/**
 * Overlay (floating window) permission: the system setting from Android 6.0, vivo's own
 * permission manager on vivo ROMs. Before 6.0 the permission is granted at install.
 */
public class FloatingPermissionUtils {

    public static boolean checkPermission(Context context) {
        // canDrawOverlays exists only from API 23, so the version test must come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            return true;
        }
        // On vivo a system denial is not final because its own manager decides. A failed query
        // counts as denied.
        if (RomUtils.isVivo()) {
            try {
                return VivoUtils.vivoPermissionCheck(context);
            } catch (Exception e) {
                GameCore.LOGGER.warn("vivo 悬浮窗权限查询失败：" + e.getMessage());
                return false;
            }
        }
        // From 6.0, a non-vivo device that reaches this line was denied by the system; below 6.0
        // the permission is taken as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Opens the screen where the user grants the permission; the result shows in a later
     * checkPermission.
     */
    public static void applyPermission(Context context) {
        // vivo goes to its own screen at every API level, before the version test.
        if (RomUtils.isVivo()) {
            VivoUtils.applyVivoPermission(context);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // context may not be an Activity, and starting an activity from a non-Activity context
        // requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GameCore.LOGGER.error("无法打开悬浮窗权限设置页面：" + e.getMessage());
        }
    }
}
