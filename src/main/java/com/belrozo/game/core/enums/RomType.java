/*
 * Maker families that GameCore's getRomType maps manufacturer names onto, with OTHER for the rest.
 */
package com.belrozo.game.core.enums;

/**
 * The phone maker's system, from Build.MANUFACTURER.
 */
public enum RomType {
    HUAWEI,
    XIAOMI,
    OPPO,
    VIVO,
    OTHER
}
