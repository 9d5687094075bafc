/*
 * Gson target for the pay order the server returns; each field is filled from WeChat's lowercase
 * key.
 */
package com.belrozo.game.plugin.wechat.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>文件描述：微信支付参数集合（由服务端统一下单后返回，appId 取自 SDK 配置）
 * <p>Keys as in WeChat's own pay API.
 */
public class WeChatPayParams {
    @SerializedName("partnerid")
    public String partnerId;
    @SerializedName("prepayid")
    public String prepayId;
    /**
     * package is a Java keyword, so the field is packageName while the JSON key stays package.
     */
    @SerializedName("package")
    public String packageName;
    @SerializedName("noncestr")
    public String nonceStr;
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("sign")
    public String sign;
}
