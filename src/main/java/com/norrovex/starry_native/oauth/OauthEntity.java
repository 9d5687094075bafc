/*
 * Gson-mapped result of one login attempt: a success flag with token and vendor name, or a
 * user-cancel flag, plus a message.
 */
package com.norrovex.starry_native.oauth;

import com.google.gson.annotations.SerializedName;

public class OauthEntity {
    @SerializedName("success")
    public boolean success;
    @SerializedName("userCancel")
    public boolean userCancel = false;
    @SerializedName("otherWays")
    public boolean otherWays = false;//选择其它登录方式
    @SerializedName("msg")
    public String msg;
    @SerializedName("accessToken")
    public String accessToken;
    @SerializedName("vendorName")
    public String vendorName;
}
