/*
 * Checks and requests the app's exemption from battery optimization. The check asks PowerManager
 * about this package; the request opens the system dialog for this package and falls back to the
 * general settings list when that dialog cannot be started.
 */
package com.belrozo.game.core.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.belrozo.game.core.GameCore;

/**
 * Battery optimization whitelist (needs the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission).
 */
public final class BatteryOptimizationUtils {

    private BatteryOptimizationUtils() {
    }

    /** True when the app is exempt from battery optimization (always true before Android 6). */
    public static boolean checkBatteryOptimizationPermission(Context context) {
        // isIgnoringBatteryOptimizations exists only from API 23, so older systems report the app
        // as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt.
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Asks the user to exempt the app, unless it already is. */
    @SuppressLint("BatteryLife")
    public static void joinBatteryOptimization(Activity activity) {
        // Nothing to do for a null activity or an app that is already exempt.
        if (activity == null || checkBatteryOptimizationPermission(activity)) {
            return;
        }
        Intent request = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        // Some systems have no activity for the per-app request; the general list is tried next,
        // and if that is missing too the error is only logged.
        try {
            activity.startActivity(request);
        } catch (RuntimeException e) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            } catch (RuntimeException e2) {
                GameCore.LOGGER.error("打开电池优化设置失败：" + e2);
            }
        }
    }
}
