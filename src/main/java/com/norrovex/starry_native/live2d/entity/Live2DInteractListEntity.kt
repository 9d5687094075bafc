/*
 * Gson model of one interaction item identified by uniqueId. Only time is a var, so it is the one
 * field that can change after parsing.
 */
package com.norrovex.starry_native.live2d.entity

import com.google.gson.annotations.SerializedName

data class Live2DInteractListEntity(
    @SerializedName("uniqueId")
    val uniqueId: Long,
    @SerializedName("type")
    val type: String,
    @SerializedName("time")
    var time: Long,
    @SerializedName("interval")
    val interval: Long,
    @SerializedName("content")
    val content: List<String>
)
