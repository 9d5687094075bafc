/*
 * Gson model of one Live2D pet: JSON "path" fills dir, which together with config is the pair of
 * values the view uses to load a model; avatar may be null.
 */
package com.norrovex.starry_native.live2d.entity

import com.google.gson.annotations.SerializedName

data class Live2DEntity(
    @SerializedName("pid")
    var pid: String,
    @SerializedName("path")
    var dir: String,
    @SerializedName("config")
    var config: String,
    @SerializedName("avatar")
    var avatar: String?,
    @SerializedName("viewProperty")
    val viewProperty: Live2DViewProperty
)
