/*
 * An Oppo lock-screen check that always reports false, meaning not allowed.
 */
package com.belrozo.game.plugin.rom.lockscreen;

import android.content.Context;

public class OppoLockScreenCompat implements LockScreenOperator {


    @Override
    public boolean checkLockScreenShowing(Context context) {
        return false;
    }
}
