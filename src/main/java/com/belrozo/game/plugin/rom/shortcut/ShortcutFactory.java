/*
 * Chooses a shortcut-permission checker from the ROM type reported by GameCore. It creates a new
 * instance on every call and falls back to the ShortcutManager-based default for any other ROM.
 */
package com.belrozo.game.plugin.rom.shortcut;

import com.belrozo.game.core.GameCore;

public class ShortcutFactory {

    public static ShortcutOperator obtainShortcutOperator() {
        switch (GameCore.GLOBAL.getRomType()) {
            case VIVO:
                return new VIVOShortcutCompat();
            case OPPO:
                return new OPPOShortcutCompat();
            case XIAOMI:
                return new MIUIShortcutCompat();
            case HUAWEI:
                return new HuaWeiShortcutCompat();
            default:
                return new DefaultShortcutCompat();
        }
    }
}
