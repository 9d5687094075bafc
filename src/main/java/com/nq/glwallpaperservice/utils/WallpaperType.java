package com.nq.glwallpaperservice.utils;

/**
 * The "type" values of wallpaper config items.
 */
public enum WallpaperType {
    IMAGE_TYPE("image"),
    LIVE2D_TYPE("live2d");

    private final String type;

    WallpaperType(String type) {
        this.type = type;
    }

    public String Type() {
        return type;
    }
}
