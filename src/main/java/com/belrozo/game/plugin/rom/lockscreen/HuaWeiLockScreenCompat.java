/*
 * A Huawei lock-screen check that always reports false, so showing is treated as not allowed.
 */
package com.belrozo.game.plugin.rom.lockscreen;

import android.content.Context;

public class HuaWeiLockScreenCompat implements LockScreenOperator {

    /**
     * 目前尚未找到相关适配方案
     */
    @Override
    public boolean checkLockScreenShowing(Context context) {
        return false;
    }

}
