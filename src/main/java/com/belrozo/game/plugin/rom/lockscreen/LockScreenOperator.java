/*
 * Contract for a per-ROM check of whether showing on the lock screen is allowed.
 */
package com.belrozo.game.plugin.rom.lockscreen;

import android.content.Context;

/**
 * 用于区分不同品牌的手机 进行不同适配的类
 */
public interface LockScreenOperator {


    boolean checkLockScreenShowing(Context context);

}
