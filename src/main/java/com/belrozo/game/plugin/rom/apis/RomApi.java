package com.belrozo.game.plugin.rom.apis;

import com.belrozo.game.engine.callback.NativeCallbacks;

/**
 * Every method has the same (String, String, NativeCallbacks) shape and returns void. Any result,
 * including yes/no checks such as hasBatteryOptimization or isALiveWallpaperUsing, therefore comes
 * back only through the callback, never as a return value. extras carries the call's JSON and
 * action names the game callback to answer. Implementations must invoke the callback for the
 * caller to learn any outcome.
 */
public interface RomApi {

    /**
     * 检测应用悬浮窗权限
     *
     * @param extras
     * @param action
     * @param callback
     */
    void checkFloatingPermission(String extras, String action, NativeCallbacks callback);

    /**
     * 申请应用悬浮窗权限
     *
     * @param extras
     * @param action
     * @param callback
     */
    void applyFloatingPermission(String extras, String action, NativeCallbacks callback);

    /**
     * 检测桌面快捷方式权限
     *
     * @param extras
     * @param action
     * @param callback
     */
    void checkShortcutPermission(String extras, String action, NativeCallbacks callback);

    /**
     * 显示权限申请说明引导页
     *
     * @param extras
     * @param action
     * @param callback
     */
    void showPermissionTutorial(String extras, String action, NativeCallbacks callback);

    /**
     * 申请电池优化白名单
     *
     * @param extras
     * @param action
     * @param callback
     */
    void joinBatteryOptimization(String extras, String action, NativeCallbacks callback);

    /**
     * 检测电池优化白名单
     *
     * @param extras
     * @param action
     * @param callback
     */
    void hasBatteryOptimization(String extras, String action, NativeCallbacks callback);

    /**
     * 检测某应用是否允许后台弹出界面
     *
     * @param extras
     * @param action
     * @param callback
     */
    void checkAllowBackgroundShowing(String extras, String action, NativeCallbacks callback);

    /**
     * 检测某应用是否允许锁屏后显示
     *
     * @param extras
     * @param action
     * @param callback
     */
    void checkLockScreenShowing(String extras, String action, NativeCallbacks callback);

    /**
     * 使用ROM系统接口设置动态壁纸
     *
     * @param extras
     * @param action
     * @param callback
     */
    void setWallpaperByRom(String extras, String action, NativeCallbacks callback);

    /**
     * 判断某个动态壁纸是否在使用中
     *
     * @param extras
     * @param action
     * @param callback
     */
    void isALiveWallpaperUsing(String extras, String action, NativeCallbacks callback);

    /**
     * 设置动态壁纸
     *
     * @param extras
     * @param action
     * @param callback
     */
    void setALiveWallpaper(String extras, String action, NativeCallbacks callback);

    /**
     * 获取当前手机设置的壁纸
     *
     * @param extras
     * @param action
     * @param callback
     */
    void getCurrentWallpaperPath(String extras, String action, NativeCallbacks callback);
}
