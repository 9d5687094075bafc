/*
 * Holds a required bindId plus wid, uniqueId, handle and length, parsed from JSON.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class UpdateViewData(
    @SerializedName("bindId")
    val bindId: Int,
    @SerializedName("wid")
    var wid: String? = "",
    @SerializedName("uniqueId")
    var uniqueId: Long = -1,
    @SerializedName("handle")
    var handle: Long = -1,
    @SerializedName("length")
    var length: Int = -1
)
