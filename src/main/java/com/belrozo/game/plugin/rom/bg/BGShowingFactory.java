/*
 * Picks the background-showing check for the device from GameCore's ROM type: VIVO and XIAOMI get
 * their own classes, and every other type gets the default overlay-permission check.
 */
package com.belrozo.game.plugin.rom.bg;

import com.belrozo.game.core.GameCore;

public class BGShowingFactory {


    /**
     * 根据类型不同来返回操作类
     * @return 操作类
     */
    public static BGShowingOperator obtainBackgroundShowingOperator() {
        switch (GameCore.GLOBAL.getRomType()) {
            case VIVO:
                return new VIVOBGShowingCompat();
            case XIAOMI:
                return new MIUIBGShowingCompat();
            default:
                return new DefaultBGShowingCompat();
        }
    }


}
