/*
 * Picks the BGShowingOperator implementation that matches the ROM type reported by
 * GameCore.GLOBAL. Callers can then ask whether background showing is allowed without branching on
 * the ROM themselves.
 */
package com.belrozo.game.plugin.system.bg;

import com.belrozo.game.core.GameCore;

public class BGShowingFactory {

    /**
     * Builds a new instance on every call. Any ROM type without its own case falls back to
     * DefaultBGShowingCompat.
     */
    public static BGShowingOperator obtainBackgroundShowingOperator() {
        switch (GameCore.GLOBAL.getRomType()) {
            case HUAWEI:
                return new HuaWeiBGShowingCompat();
            case XIAOMI:
                return new MIUIBGShowingCompat();
            case VIVO:
                return new VIVOBGShowingCompat();
            case OPPO:
                return new OPPOBGShowingCompat();
            default:
                return new DefaultBGShowingCompat();
        }
    }
}
