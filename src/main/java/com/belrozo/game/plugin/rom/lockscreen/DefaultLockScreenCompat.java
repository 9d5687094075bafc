package com.belrozo.game.plugin.rom.lockscreen;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class DefaultLockScreenCompat implements LockScreenOperator {

    @Override
    public boolean checkLockScreenShowing(Context context) {
        try {
            // This is the same check as the background-showing default. From API 23 it uses the
            // public overlay API; older releases use hidden checkOp by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(context);
            } else {
                //获取是否开启悬浮窗权限
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class clazz = AppOpsManager.class;
                // A missing method or a failed invoke reports false.
                Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
                //OP_SYSTEM_ALERT_WINDOW:(Allows an application to create windows using the type TYPE_SYSTEM_ALERT, shown on top of all other applications. Windows of this type are used for implementing message alerts.)
                return (AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()));
            }
        }catch (Exception e){
            return false;
        }
    }

}
