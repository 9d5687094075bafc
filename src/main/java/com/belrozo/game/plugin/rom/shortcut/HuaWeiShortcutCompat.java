/*
 * Asks a vendor PermissionManager, found by reflection, whether the app may send the launcher's
 * install-shortcut broadcast, and treats any failure as no permission.
 */
package com.belrozo.game.plugin.rom.shortcut;

import android.content.Context;
import android.content.Intent;

import com.belrozo.game.core.GameCore;

import java.lang.reflect.Method;

public class HuaWeiShortcutCompat implements ShortcutOperator {

    private static final String TAG = "HuaWeiShortcutCompat";

    @Override
    public boolean checkShortcutPermission(Context context) {
        GameCore.LOGGER.debug(TAG, "checkOnEMUI");

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            Class clazz = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method method = clazz.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            // canSendBroadcast is invoked with the class object as receiver, which only works if
            // the method is static; a missing class or method throws and ends in the catch as
            // false.
            Object result = method.invoke(clazz, context, intent);
            if (result == null) {
                return false;
            }
            GameCore.LOGGER.debug(TAG, "EMUI check permission canSendBroadcast invoke result = " + result);
            // A result that is not a Boolean throws ClassCastException here, which the catch also
            // turns into false.
            return (boolean) result;
        } catch (Exception e) {
            GameCore.LOGGER.error(TAG, e.getMessage());
        }
        return false;
    }
}
