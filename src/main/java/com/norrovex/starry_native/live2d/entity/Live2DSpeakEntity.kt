/*
 * Gson model that pairs a pet id, read from pet_id, with a Live2dCustomData read from custom_data.
 */
package com.norrovex.starry_native.live2d.entity

import com.google.gson.annotations.SerializedName
import com.telvifen.demo.Live2dCustomData

data class Live2DSpeakEntity(
        @SerializedName("pet_id")
        var pid: String,
        @SerializedName("custom_data")
        var customData: Live2dCustomData
)
