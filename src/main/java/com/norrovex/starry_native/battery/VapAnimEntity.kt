/*
 * A saved charging animation: the local file to play, its mute and enable flags, and descriptive
 * fields, mapped to JSON by Gson.
 */
package com.norrovex.starry_native.battery

import com.google.gson.annotations.SerializedName

data class VapAnimEntity(
    @SerializedName("path")
    val path: String,//本地文件
    @SerializedName("type")
    val type: String,
    @SerializedName("mute")
    val mute: Boolean,//true就是静音模式
    @SerializedName("name")
    val name: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("enable")
    public var enable: Boolean,
)
