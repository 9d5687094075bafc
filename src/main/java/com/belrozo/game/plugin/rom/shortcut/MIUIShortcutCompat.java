/*
 * Checks shortcut permission by calling AppOpsManager's three-argument checkOpNoThrow through
 * reflection. It passes a vendor op code with this app's uid and package name. Only an allowed
 * mode counts as permission, and any reflection failure reports false.
 */
package com.belrozo.game.plugin.rom.shortcut;

import android.app.AppOpsManager;
import android.content.Context;

import com.belrozo.game.core.GameCore;

import java.lang.reflect.Method;

public class MIUIShortcutCompat implements ShortcutOperator {

    private static final String TAG = "MIUIShortcutCompat";

    @SuppressWarnings("JavaReflectionMemberAccess")
    @Override
    public boolean checkShortcutPermission(Context context) {
        GameCore.LOGGER.debug(TAG, "checkOnMIUI");
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            int uid = context.getApplicationInfo().uid;

            // The int-op overload is reached through reflection, so a ROM that lacks it makes
            // getDeclaredMethod throw, and the catch reports false.
            Class<?> clazz = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = clazz.getDeclaredMethod(
                    "checkOpNoThrow",
                    int.class, int.class, String.class);
            // 10017: MIUI op code for installing shortcuts
            Object result = checkOpNoThrowMethod.invoke(manager, 10017, uid, packageName);
            if (result == null) {
                GameCore.LOGGER.debug(TAG, "MIUI check permission checkOpNoThrowMethod(AppOpsManager) invoke result is null");
                return false;
            }
            String resultStr = result.toString();
            GameCore.LOGGER.debug(TAG, "MIUI check permission checkOpNoThrowMethod(AppOpsManager) invoke result = " + resultStr);
            // The mode is compared as text: "0" is AppOpsManager.MODE_ALLOWED, and any other mode,
            // such as ignored or errored, counts as denied.
            return "0".equals(resultStr);
        } catch (Exception e) {
            GameCore.LOGGER.debug(TAG, e.getMessage());
        }
        return false;
    }
}
