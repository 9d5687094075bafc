package com.norrovex.starry_native.flutter_emas_push.floating;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.utils.RomUtils;
import com.norrovex.starry_native.flutter_emas_push.floating.rom.VivoUtils;

/**
 * Overlay (floating window) permission check: the system setting from Android 6.0, vivo's own
 * permission manager on vivo ROMs. Before 6.0 the permission is granted at install.
 */
public class FloatingPermissionUtils {

    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            return true;
        }
        if (RomUtils.isVivo()) {
            try {
                return VivoUtils.vivoPermissionCheck(context);
            } catch (Exception e) {
                GameCore.LOGGER.warn("vivo 悬浮窗权限查询失败：" + e.getMessage());
                return false;
            }
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
