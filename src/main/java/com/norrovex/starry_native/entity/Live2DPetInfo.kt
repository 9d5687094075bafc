/*
 * Holds one pet record as Gson reads it from JSON. Each field is filled from its SerializedName
 * key, not its Kotlin name, so petId fills pid and animPath fills dir.
 */
package com.norrovex.starry_native.entity

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equality and copy cover all thirteen fields.
 */
data class Live2DPetInfo(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("petId") val pid: String,
    @SerializedName("replace_pid") val replacePid: String,
    @SerializedName("petName") val petName: String,
    @SerializedName("animPath") val dir: String,
    @SerializedName("config") val config: String,
    @SerializedName("avatar") val avatar: String,
    @SerializedName("md5") val md5: String,
    @SerializedName("nickname") val nickname: String,
    @SerializedName("type") val type: String,
    @SerializedName("version") val version: Int,
    @SerializedName("bg") val bg: String,
    @SerializedName("extra_data") val extraData: String,
)
