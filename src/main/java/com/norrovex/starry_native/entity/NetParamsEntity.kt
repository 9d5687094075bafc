/*
 * Holds the values that NetClientEntity.toParamsMap copies into its map. Only visitor and token
 * are var, so they can be reassigned after Gson builds the object.
 */
package com.norrovex.starry_native.entity

import com.google.gson.annotations.SerializedName

data class NetParamsEntity(
    @SerializedName("visitor") var visitor: String,
    @SerializedName("token") var token: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("os") val os: String,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("channel") val channel: String,
    @SerializedName("packageName") val packageName: String,
    @SerializedName("appversion") val appVersion: String
)
