/*
 * Gson target for a call the game sends; GameEngine reads the method name, callback names and
 * extras from it.
 */
package com.belrozo.game.engine.model;

import com.google.gson.JsonElement;

/**
 * 游戏调用原生的任务：{"callNativeMethod":"...","nativeCallbackMethod":["..."],"extras":...}
 */
public class BridgeCallTask {

    public String callNativeMethod;

    /**
     * [0] 为游戏的回调方法名
     */
    public String[] nativeCallbackMethod;

    /**
     * JSON 字符串，或任意 JSON 值（以其 JSON 文本交给插件）
     */
    public JsonElement extras;

    public String getExtras() {
        if (extras == null || extras.isJsonNull()) {
            return null;
        }
        // A JSON string comes out unquoted ("abc" gives abc), a number or boolean as its text, and
        // an object or array as JSON text such as {"a":1}.
        return extras.isJsonPrimitive() ? extras.getAsString() : extras.toString();
    }
}
