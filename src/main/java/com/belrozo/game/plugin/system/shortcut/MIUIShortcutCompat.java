/*
 * Checks the shortcut permission by calling AppOpsManager.checkOpNoThrow through reflection, using
 * a fixed op code with the application's uid and package name. Only a result that prints as "0"
 * counts as granted.
 */
package com.belrozo.game.plugin.system.shortcut;

import android.app.AppOpsManager;
import android.content.Context;

import com.belrozo.game.core.GameCore;

import java.lang.reflect.Method;

public class MIUIShortcutCompat implements ShortcutOperator {

    private static final String TAG = "MIUIShortcutCompat";

    @Override
    public boolean checkShortcutPermission(Context context) {
        GameCore.LOGGER.debug(TAG, "checkOnMIUI");
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            int uid = context.getApplicationInfo().uid;
            Class<?> opsClass = Class.forName(AppOpsManager.class.getName());
            // The op code is passed through unchanged; only the returned mode is interpreted here.
            int op = 10017;
            // Looks up the (int, int, String) overload on AppOpsManager. Lookup or invocation
            // failures are caught below and give false.
            Method method = opsClass.getDeclaredMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Object invoke = method.invoke(ops, op, uid, packageName);
            if (null == invoke) {
                GameCore.LOGGER.debug(TAG, "MIUI check permission checkOpNoThrowMethod(AppOpsManager)" + " invoke result is null");
                return false;
            }
            // The boxed result is compared as text. "0" is the value of MODE_ALLOWED, so a result
            // of 1 (MODE_IGNORED), for example, returns false.
            String result = invoke.toString();
            GameCore.LOGGER.debug(TAG, "MIUI check permission checkOpNoThrowMethod(AppOpsManager)" + " invoke result = " + result);
            return "0".equals(result);
        } catch (Exception e) {
            // Logged at debug level only, then falls through to return false.
            GameCore.LOGGER.debug(TAG, e.getMessage());
        }
        return false;
    }
}
