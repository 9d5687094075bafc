/*
 * Describes one push event as nine Gson-mapped properties. All are non-null strings except
 * appversion, an Int, and the Kotlin property names match their JSON keys exactly.
 */
package com.norrovex.starry_native.flutter_emas_push.services

import com.google.gson.annotations.SerializedName

/**
 * MagicMessages keeps these records in its messages queue and may hold one as currentMessage.
 */
data class PushEventData(
    @SerializedName("nickname")
    var nickname: String,
    @SerializedName("uuid")
    var uuid: String,
    @SerializedName("avatar")
    var avatar: String,
    @SerializedName("view_id")
    var view_id: String,
    @SerializedName("view_name")
    var view_name: String,
    @SerializedName("md5")
    var md5: String,
    @SerializedName("appversion")
    var appversion: Int,
    @SerializedName("type")
    var type: String,
    @SerializedName("local_avatar")
    var local_avatar: String
)
