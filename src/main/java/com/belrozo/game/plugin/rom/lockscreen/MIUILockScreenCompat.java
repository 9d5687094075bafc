/*
 * Reports lock-screen showing as allowed only when AppOpsManager, called by reflection, returns
 * MODE_ALLOWED for one vendor op with this app's uid and package.
 */
package com.belrozo.game.plugin.rom.lockscreen;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

public class MIUILockScreenCompat implements LockScreenOperator {


    @Override
    public boolean checkLockScreenShowing(Context context) {

        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = ops.getClass();
            // A failure anywhere from the method lookup to the cast of its result falls to the
            // catch, which returns false without logging.
            Method method = clazz.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});

            int op = 10021;
            int mode = (Integer) method.invoke(ops, op, Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
