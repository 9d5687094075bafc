/*
 * Mutable holder for one list row: icon, name and package name, filled by the three-argument
 * constructor or field by field.
 */
package com.norrovex.starry_native.shortcut;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 当前app的信息
 *
 */
public class AppInfo {

    // app的图标
    public Drawable drawable;
    /**
     * Neither constructor sets this.
     */
    public Bitmap bitmap;
    // app的名字
    public String name;
    // app的包名
    public String pkgName;

    public AppInfo() {
    }

    public AppInfo(Drawable drawable, String name, String pkgName) {
        this.drawable = drawable;
        this.name = name;
        this.pkgName = pkgName;
    }

}
