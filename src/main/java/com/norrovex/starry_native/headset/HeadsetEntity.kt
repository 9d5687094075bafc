/*
 * Holds one headset's saved nickname, name and address, serialized by Gson under these keys.
 */
package com.norrovex.starry_native.headset

import com.google.gson.annotations.SerializedName

data class HeadsetEntity(

    @SerializedName("nickname")
    var nickname: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("address")
    val address: String
)
