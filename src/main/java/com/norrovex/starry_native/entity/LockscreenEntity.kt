/*
 * A Gson-mapped pair of a Long uniqueId and a path.
 */
package com.norrovex.starry_native.entity

import com.google.gson.annotations.SerializedName

data class LockscreenEntity(
    @SerializedName("uniqueId") val uniqueId: Long,
    @SerializedName("path") val path: String,
)
