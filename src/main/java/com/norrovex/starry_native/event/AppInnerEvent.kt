/*
 * Holds an in-app event mapped by Gson: a callMethod, a type and an untyped, nullable data
 * payload.
 */
package com.norrovex.starry_native.event

import com.google.gson.annotations.SerializedName

data class AppInnerEvent(
        @SerializedName("callMethod")
        val callMethod: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("data")
        val data: Any?
)
