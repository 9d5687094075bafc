/*
 * Maps the ROM type from GameCore.GLOBAL to the matching ShortcutOperator, using the same cases as
 * the background-showing factory.
 */
package com.belrozo.game.plugin.system.shortcut;

import com.belrozo.game.core.GameCore;

public class ShortcutFactory {

    /**
     * Builds a fresh operator per call; unlisted ROM types get DefaultShortcutCompat.
     */
    public static ShortcutOperator obtainShortcutOperator() {
        switch (GameCore.GLOBAL.getRomType()) {
            case HUAWEI:
                return new HuaWeiShortcutCompat();
            case XIAOMI:
                return new MIUIShortcutCompat();
            case VIVO:
                return new VIVOShortcutCompat();
            case OPPO:
                return new OPPOShortcutCompat();
            default:
                return new DefaultShortcutCompat();
        }
    }


}
