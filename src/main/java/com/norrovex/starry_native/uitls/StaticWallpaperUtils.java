/*
 * Sets or clears the home and lock-screen wallpapers through WallpaperManager. It calls the
 * four-argument setBitmap by reflection with a which-flag, or hands a wallpaper path as JSON to a
 * plugin SystemUtils class loaded by name. Each method catches and prints any exception, so the
 * caller gets no sign of failure.
 */
package com.norrovex.starry_native.uitls;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.belrozo.game.engine.callback.NativeCallbacks;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class StaticWallpaperUtils {

    /**
     * These values match WallpaperManager.FLAG_SYSTEM and FLAG_LOCK, the which-values for the home
     * screen and the lock screen.
     */
    public static final int FLAG_SYSTEM = 0x01;
    public static final int FLAG_LOCK = 0x02;

    /**
     * 设置主屏幕壁纸
     */
    public static void setWallpaper(Context context, Bitmap bitmap) {
        try {
            WallpaperManager mWallManager = WallpaperManager.getInstance(context);
            Method setWallpaper = WallpaperManager.class.getMethod("setBitmap", Bitmap.class, Rect.class, boolean.class, int.class);
            // A null Rect means the whole bitmap is used, and true allows the wallpaper to be
            // backed up.
            setWallpaper.invoke(mWallManager, bitmap, null, true, FLAG_SYSTEM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置锁屏壁纸
     */
    public static void setLockWallpaper(Context context, String wallpaperPath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(wallpaperPath);
            WallpaperManager mWallManager = WallpaperManager.getInstance(context);
            Method setBitmap = WallpaperManager.class.getMethod("setBitmap", Bitmap.class, Rect.class, boolean.class, int.class);
            setBitmap.invoke(mWallManager, bitmap, null, true, FLAG_LOCK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除锁屏壁纸
     */
    public static void clearLockscreen(Context context) {
        try {
            WallpaperManager mWallManager = WallpaperManager.getInstance(context);
            // Passing FLAG_LOCK clears only the lock-screen wallpaper. The home wallpaper is not
            // touched.
            mWallManager.clear(FLAG_LOCK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置锁屏壁纸
     */
    public static void setLockWallpaper(Context context, Bitmap bitmap) {
        try {
            WallpaperManager mWallManager = WallpaperManager.getInstance(context);
            Method setBitmap = WallpaperManager.class.getMethod("setBitmap", Bitmap.class, Rect.class, boolean.class, int.class);
            setBitmap.invoke(mWallManager, bitmap, null, true, FLAG_LOCK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置锁屏壁纸
     */
    public static void setLockWallpaperCompat(Context context, String wallpaperPath) {
        try {
            // 系统插件调用工具类
            Class<?> systemUtils = Class.forName("com.belrozo.game.plugin.system.utils.SystemUtils");
            // The target is a static method taking a JSON string, a second string and a callback,
            // so invoke gets null as its receiver. If the class is absent, the lookup throws and
            // the exception is caught below.
            Method setWallpaper = systemUtils.getDeclaredMethod("setWallpaper", String.class, String.class, NativeCallbacks.class);
            Map<String, Object> params = new HashMap<>();
            // Gson turns this map into a JSON object whose only key is wallpaperPath.
            params.put("wallpaperPath", wallpaperPath);
            setWallpaper.invoke(null, new Gson().toJson(params), "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
