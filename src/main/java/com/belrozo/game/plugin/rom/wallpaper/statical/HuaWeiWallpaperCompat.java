package com.belrozo.game.plugin.rom.wallpaper.statical;

/**
 * No HuaWei-specific wallpaper screen is used: the system crop-and-set flow of
 * SystemWallpaperCompat serves this ROM.
 */
public class HuaWeiWallpaperCompat extends SystemWallpaperCompat {
}
