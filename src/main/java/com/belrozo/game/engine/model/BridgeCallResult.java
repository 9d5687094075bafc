/*
 * The reply envelope Gson serialises for the game. code is 0 for success and negative for
 * failures, and data is any serialisable payload or null. The builders fix matching code and msg
 * pairs.
 */
package com.belrozo.game.engine.model;

/**
 * 原生返回给游戏的结果：{"code":0,"msg":"...","data":...}
 */
public class BridgeCallResult {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static final int CODE_PARSE_DATA_FAIL = -2;
    public static final int CODE_NOT_INSTALLED = -3;

    public int code;
    public String msg;
    public Object data;

    public BridgeCallResult(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static BridgeCallResult buildSuc() {
        return buildSuc(null);
    }

    public static BridgeCallResult buildSuc(Object data) {
        return new BridgeCallResult(CODE_SUCCESS, "success", data);
    }

    public static BridgeCallResult buildFail() {
        return buildFail("fail");
    }

    public static BridgeCallResult buildFail(String msg) {
        return new BridgeCallResult(CODE_FAIL, msg, null);
    }

    public static BridgeCallResult buildFail(Throwable e) {
        // msg is the exception's toString, e.g. "java.io.IOException: disk full"; a null Throwable
        // gives "null".
        return buildFail(String.valueOf(e));
    }

    public static BridgeCallResult buildBoolean(boolean value) {
        // data holds the boolean itself, so a false result carries data false rather than null.
        return new BridgeCallResult(value ? CODE_SUCCESS : CODE_FAIL, value ? "success" : "fail", value);
    }

    public static BridgeCallResult buildCodeMsg(int code, String msg) {
        return new BridgeCallResult(code, msg, null);
    }

    public static BridgeCallResult buildParseDataFail() {
        return new BridgeCallResult(CODE_PARSE_DATA_FAIL, "数据解析失败", null);
    }

    public static BridgeCallResult buildNotInstalledFail() {
        return new BridgeCallResult(CODE_NOT_INSTALLED, "应用未安装", null);
    }
}
