/*
 * Reports which vendor ROM the device runs by comparing the RomType held by GameCore.GLOBAL. Each
 * check reads that value again on every call.
 */
package com.belrozo.game.core.utils;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.enums.RomType;

public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isHuawei() {
        return GameCore.GLOBAL.getRomType() == RomType.HUAWEI;
    }

    public static boolean isOppo() {
        return GameCore.GLOBAL.getRomType() == RomType.OPPO;
    }

    public static boolean isVivo() {
        return GameCore.GLOBAL.getRomType() == RomType.VIVO;
    }
}
