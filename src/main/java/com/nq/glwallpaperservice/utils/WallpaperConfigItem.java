package com.nq.glwallpaperservice.utils;

/**
 * One wallpaper layer: type (see WallpaperType), key to reach its renderer, and its data.
 */
public class WallpaperConfigItem<T> {
    public String type;
    public String key;
    public T data;
}
