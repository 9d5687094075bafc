/*
 * Asks AppOpsManager, through reflection, whether this process's uid and package may use the op
 * named OP_BACKGROUND_START_ACTIVITY.
 */
package com.belrozo.game.plugin.system.bg;

import android.app.AppOpsManager;
import android.content.Context;

import java.lang.reflect.Method;

public class MIUIBGShowingCompat implements BGShowingOperator {

    @Override
    public boolean checkAllowBackgroundShowing(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class<?> clazz = ops.getClass();
            // checkOpNoThrow(int, int, String) is resolved by reflection. If the lookup or the
            // invoke fails, the catch returns false, so any failure is read as not allowed.
            Method method = clazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            int OP_BACKGROUND_START_ACTIVITY = 10021;
            int result = (int) method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, android.os.Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all give
            // false.
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
