/*
 * Parses a game's JSON extras into a map and answers the game itself on failure, so a plugin
 * method can simply return when it gets null.
 */
package com.belrozo.game.engine.utils;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 解析游戏传来的参数，失败时直接回复游戏
 */
public final class ParamsParser {

    /**
     * 解析为 Map；json 为空或无法解析时回复 buildParseDataFail 并返回 null
     */
    public static HashMap<String, Object> parseToMap(String json, String action, NativeCallbacks callbacks) {
        HashMap<String, Object> map = null;
        try {
            // In an Object-valued map Gson reads every JSON number as Double, so 1 comes back as
            // 1.0.
            map = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            GameCore.LOGGER.error("参数解析失败：" + json + " : " + e);
        }
        // A syntax error leaves map null, and Gson returns null for null or empty json, so this
        // one check covers all three cases.
        if (map == null) {
            GameEngine.BRIDGE.nativeCallGame(callbacks, action, BridgeCallResult.buildParseDataFail());
        }
        return map;
    }
}
