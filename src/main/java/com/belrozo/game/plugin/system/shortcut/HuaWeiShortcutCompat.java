/*
 * Asks a ROM-specific PermissionManager class, loaded by reflection, whether the app may send the
 * launcher INSTALL_SHORTCUT broadcast. Any reflection failure is logged and yields false.
 */
package com.belrozo.game.plugin.system.shortcut;

import android.content.Context;
import android.content.Intent;

import com.belrozo.game.core.GameCore;

public class HuaWeiShortcutCompat implements ShortcutOperator {

    private static final String TAG = "HuaWeiShortcutCompat";

    @Override
    public boolean checkShortcutPermission(Context context) {
        GameCore.LOGGER.debug(TAG, "checkOnEMUI");

        // The intent is only an argument to canSendBroadcast; it is never sent here.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            Class<?> clazz = Class.forName("com.huawei.hsm.permission.PermissionManager");
            // The Class object is passed as the receiver, which reflection ignores when the method
            // is static. A missing class or method throws into the catch.
            Object result = clazz.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class)
                    .invoke(clazz, context, intent);
            if (null == result) {
                return false;
            }
            GameCore.LOGGER.debug(TAG, "EMUI check permission canSendBroadcast invoke result = " + result);
            // The non-null result is cast to boolean, so a return value that is not a Boolean
            // would throw ClassCastException into the catch.
            return (boolean) result;
        } catch (Exception e) {
            GameCore.LOGGER.error(TAG, e.getMessage());
            return false;
        }
    }
}
