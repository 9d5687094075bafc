package com.belrozo.game.plugin.rom.apis;

import com.belrozo.game.engine.callback.NativeCallbacks;

/**
 * Every method has the same (String, String, NativeCallbacks) shape and returns void. Any result,
 * including yes/no checks such as hasBatteryOptimization or isALiveWallpaperUsing, therefore comes
 * back only through the callback, never as a return value. The interface itself gives nativeX and
 * nativeY no meaning. Implementations decide how to read them and must invoke the callback for the
 * caller to learn any outcome.
 */
public interface RomApi {

    /**
     * 检测应用悬浮窗权限
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void checkFloatingPermission(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 申请应用悬浮窗权限
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void applyFloatingPermission(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 检测桌面快捷方式权限
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void checkShortcutPermission(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 显示权限申请说明引导页
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void showPermissionTutorial(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 申请电池优化白名单
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void joinBatteryOptimization(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 检测电池优化白名单
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void hasBatteryOptimization(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 检测某应用是否允许后台弹出界面
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void checkAllowBackgroundShowing(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 检测某应用是否允许锁屏后显示
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void checkLockScreenShowing(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 使用ROM系统接口设置动态壁纸
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void setWallpaperByRom(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 判断某个动态壁纸是否在使用中
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void isALiveWallpaperUsing(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 设置动态壁纸
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void setALiveWallpaper(String nativeX, String nativeY, NativeCallbacks callback);

    /**
     * 获取当前手机设置的壁纸
     *
     * @param nativeX
     * @param nativeY
     * @param callback
     */
    void getCurrentWallpaperPath(String nativeX, String nativeY, NativeCallbacks callback);
}
