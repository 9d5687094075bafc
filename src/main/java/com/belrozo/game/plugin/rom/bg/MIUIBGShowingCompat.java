/*
 * Asks AppOpsManager, through reflection, for the mode of one vendor op for this app's uid and
 * package, and reports true only when that mode is MODE_ALLOWED.
 */
package com.belrozo.game.plugin.rom.bg;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

public class MIUIBGShowingCompat implements BGShowingOperator {


    @Override
    public boolean checkAllowBackgroundShowing(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = ops.getClass();
            // checkOpNoThrow is looked up at run time on the manager's own class; if the lookup
            // fails it throws, and the catch returns false.
            Method method = clazz.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});

            int op = 10021;
            int mode = (Integer) method.invoke(ops, op, Process.myUid(), context.getPackageName());
            // Any other mode, such as ignored or errored, counts as not allowed.
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
    }

}
