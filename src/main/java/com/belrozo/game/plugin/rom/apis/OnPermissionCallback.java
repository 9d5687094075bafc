package com.belrozo.game.plugin.rom.apis;

/**
 * 权限结果统一回调
 */
public interface OnPermissionCallback {
    /**
     * 权限申请成功回调
     */
    void onGranted();

    /**
     * 权限申请失败回调
     */
    void onRejected();
}
