/*
 * Holds JSON-mapped parameters: a required bindId and size, plus wid, uniqueId and type.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class IntentParams(
    @SerializedName("bindId")
    var bindId: Int,
    @SerializedName("size")
    val size: String,
    @SerializedName("wid")
    var wid: String? = "",
    @SerializedName("uniqueId")
    var uniqueId: Long = -1,
    @SerializedName("type")
    var type: Int = 1
)
