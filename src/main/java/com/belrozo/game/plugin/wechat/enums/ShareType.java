package com.belrozo.game.plugin.wechat.enums;

/**
 * WeChat share destinations; the trailing comments name each target.
 */
public enum ShareType {
    WX_FRIEND,      //分享到微信好友
    WX_COMMENT,     //分享到微信朋友圈
    WX_FAVORITE     //分享到微信收藏
}
