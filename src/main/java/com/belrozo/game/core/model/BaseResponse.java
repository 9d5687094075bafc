/*
 * Generic Gson envelope for server replies; isSucceed compares code with 200, so any other code,
 * including 0 when code is absent, counts as failure.
 */
package com.belrozo.game.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply envelope: {"code": 200, "msg": "...", "data": {...}}.
 */
public class BaseResponse<T> {
    public static final int CODE_SUCCEED = 200;

    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    public T data;

    public boolean isSucceed() {
        return code == CODE_SUCCEED;
    }
}
