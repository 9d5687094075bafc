/*
 * Contract for a per-ROM check of whether background showing is allowed.
 */
package com.belrozo.game.plugin.rom.bg;

import android.content.Context;

/**
 * 用于区分不同品牌的手机 进行不同适配的类
 */
public interface BGShowingOperator {


    boolean checkAllowBackgroundShowing(Context context);

}
