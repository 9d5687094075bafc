/*
 * Engine kinds; GameCore.GLOBAL.getEngineType always reports Flutter.
 */
package com.belrozo.game.core.enums;

/**
 * The engine the game runs on.
 */
public enum EngineType {
    Flutter
}
