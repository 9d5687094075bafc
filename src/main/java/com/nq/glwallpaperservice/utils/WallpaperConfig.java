package com.nq.glwallpaperservice.utils;

/**
 * A wallpaper config: {"items":[{"type","key","data"}, ...]}, drawn in item order.
 */
public class WallpaperConfig<T> {
    public WallpaperConfigItem<T>[] items;
}
