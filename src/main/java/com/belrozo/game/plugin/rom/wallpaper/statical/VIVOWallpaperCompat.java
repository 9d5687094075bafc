package com.belrozo.game.plugin.rom.wallpaper.statical;

/**
 * No VIVO-specific wallpaper screen is used: the system crop-and-set flow of
 * SystemWallpaperCompat serves this ROM.
 */
public class VIVOWallpaperCompat extends SystemWallpaperCompat {
}
