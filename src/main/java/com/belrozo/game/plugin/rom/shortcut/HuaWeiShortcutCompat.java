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
        // Any reflection failure, such as the PermissionManager class being absent, ends in the
        // catch and reports no permission.
        try {
            Class class_p = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method method = class_p.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            Object invoker = method.invoke(class_p, context, intent);
            if (invoker == null) {
                return false;
            }
            GameCore.LOGGER.debug(TAG, "EMUI check permission canSendBroadcast invoke result = " + invoker);
            // A non-Boolean result throws ClassCastException here, which the catch turns into
            // false.
            return (boolean) invoker;
        } catch (Exception e) {
            GameCore.LOGGER.error(TAG, e.getMessage());
        }
        return false;
    }
}
