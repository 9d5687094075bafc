/*
 * Chooses the lock-screen check from GameCore's ROM type. VIVO and XIAOMI get their own classes
 * and every other type gets the default one, with a new instance built on each call.
 */
package com.belrozo.game.plugin.rom.lockscreen;

import com.belrozo.game.core.GameCore;

public class LockScreenShowingFactory {


    /**
     * 根据类型不同来返回操作类
     * @return 操作类
     */
    public static LockScreenOperator obtainLockScreenShowingOperator() {
        switch (GameCore.GLOBAL.getRomType()) {
            case VIVO:
                return new VivoLockScreenCompat();
            case XIAOMI:
                return new MIUILockScreenCompat();
            default:
                return new DefaultLockScreenCompat();
        }
    }


}
