package com.belrozo.game.plugin.wechat.model;

import com.google.gson.annotations.SerializedName;

/**
 * <p>文件描述：微信支付参数集合（由服务端统一下单后返回，appId 取自 SDK 配置）
 * <p>Accepts both camel-case keys and the lower-case keys of WeChat's own pay API.
 */
public class WeChatPayParams {
    @SerializedName(value = "partnerId", alternate = {"partnerid"})
    public String partnerId;
    @SerializedName(value = "prepayId", alternate = {"prepayid"})
    public String prepayId;
    @SerializedName(value = "package", alternate = {"packageName", "packageValue"})
    public String packageName;
    @SerializedName(value = "nonceStr", alternate = {"noncestr"})
    public String nonceStr;
    @SerializedName(value = "timestamp", alternate = {"timeStamp"})
    public String timestamp;
    @SerializedName("sign")
    public String sign;
}
