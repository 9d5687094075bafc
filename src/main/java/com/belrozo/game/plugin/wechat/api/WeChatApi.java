package com.belrozo.game.plugin.wechat.api;

import com.belrozo.game.engine.callback.NativeCallbacks;

/**
 * 微信API接口定义
 */
public interface WeChatApi {

    /**
     * 分享到微信好友
     */
    void shareWeChatFriend(String extras, String action, NativeCallbacks callback);

    /**
     * 分享到朋友圈
     */
    void shareWeChatComment(String extras, String action, NativeCallbacks callback);

    /**
     * 分享到微信收藏
     */
    void shareWeChatFavorite(String extras, String action, NativeCallbacks callback);

    /**
     * 微信小程序调用
     */
    void openWeChatMiniProgram(String extras, String action, NativeCallbacks callback);

    /**
     * 微信登录
     */
    void loginWeChat(String extras, String action, NativeCallbacks callback);

    /**
     * 微信支付
     */
    void payWeChat(String extras, String action, NativeCallbacks callback);
}
