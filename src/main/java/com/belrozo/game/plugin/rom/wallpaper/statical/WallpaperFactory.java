/*
 * Picks a wallpaper operator by the ROM type that GameCore reports.
 */
package com.belrozo.game.plugin.rom.wallpaper.statical;

import com.belrozo.game.core.GameCore;

public class WallpaperFactory {
    public static WallpaperOperator newWallpaperOperator() {
        switch (GameCore.GLOBAL.getRomType()) {
            case OPPO:
                return new OPPOWallpaperCompat();
            case XIAOMI:
                return new XiaoMiWallpaperCompat();
            case HUAWEI:
                return new HuaWeiWallpaperCompat();
            case VIVO:
                return new VIVOWallpaperCompat();
            // Any ROM type without its own case falls back to the standard system path.
            default:
                return new SystemWallpaperCompat();
        }
    }
}
