/*
 * Gson model of interaction settings, with four feature switches and a list of scheduled
 * interaction items that may be null. The switches default to false when the object is built in
 * Kotlin.
 */
package com.norrovex.starry_native.live2d.entity

import com.google.gson.annotations.SerializedName

data class Live2DInteractEntity(
    @SerializedName("weather_enable")
    var weatherEnable: Boolean = false,
    @SerializedName("battery_enable")
    var batteryEnable: Boolean = false,
    @SerializedName("todo_enable")
    var todoEnable: Boolean = false,
    @SerializedName("countdown_enable")
    var countdownEnable: Boolean = false,
    @SerializedName("list")
    var list: MutableList<Live2DInteractListEntity>?
)
