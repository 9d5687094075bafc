/*
 * Turns a JSON message into a BridgeCallTask with Gson and hands it to GameEngine.BRIDGE. A null
 * result, such as from an empty message, is logged as a warning, and any parse or dispatch error
 * is logged as an error.
 */
package com.xmxl.android.engine;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.model.BridgeCallTask;
import com.google.gson.Gson;

/**
 * 游戏 -> 原生 的入口：BRIDGE_MESSAGE_CHANNEL 收到的 BridgeCallTask JSON
 */
public final class EngineBridge {

    /**
     * Private constructor: only the static entry point is used.
     */
    private EngineBridge() {
    }

    /**
     * 从不抛出异常；无法解析的消息没有可回复的回调，只记日志
     */
    public static void gameCallNative(String message) {
        try {
            BridgeCallTask task = new Gson().fromJson(message, BridgeCallTask.class);
            if (task == null) {
                GameCore.LOGGER.warn("空的原生调用：" + message);
                return;
            }
            GameEngine.BRIDGE.gameCallNative(task);
        } catch (Throwable e) {
            GameCore.LOGGER.error("原生调用失败：" + message + " : " + e);
        }
    }
}
