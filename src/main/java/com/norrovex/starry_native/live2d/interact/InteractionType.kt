/*
 * Holds the string constants that an interaction entry's type field is compared against when
 * dispatching.
 */
package com.norrovex.starry_native.live2d.interact

object InteractionType {
    /**
     * 待办
     */
    const val TODO = "TODO"

    /**
     * 天气
     */
    const val WEATHER = "WEATHER"

    /**
     * 倒数日
     */
    const val COUNTDOWN = "COUNTDOWN"

    /**
     * 电量
     */
    const val BATTERY = "BATTERY"
}
