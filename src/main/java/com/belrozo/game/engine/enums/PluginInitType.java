/*
 * GameEngine loads IMMEDIATELY plugins first and the other two values afterwards, in plugin order.
 */
package com.belrozo.game.engine.enums;

/**
 * 插件初始化时机
 */
public enum PluginInitType {
    DEFAULT,
    IMMEDIATELY,
    AFTER_AGREE_PRIVACY
}
