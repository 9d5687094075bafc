package com.norrovex.starry_native.live2d.entity

import com.google.gson.annotations.SerializedName

/**
 * 桌宠界面属性
 */
data class Live2DViewProperty(
    @SerializedName("x") var x: Int,
    @SerializedName("y") var y: Int,
    @SerializedName("width") var width: Int,
    @SerializedName("height") var height: Int,
    @SerializedName("initWidth") val initWidth: Int,
    @SerializedName("initHeight") val initHeight: Int,
    @SerializedName("rotation") var rotation: Float = 0f,
    @SerializedName("scale") var scale: Float = 0.8f,
    @SerializedName("moveLock") var moveLock: Boolean = false
)
