/*
 * Holds one cached widget record, serialized with Gson, that links a launcher widget ID (bindId)
 * to its wid, uniqueId, size label, type and refresh interval.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class AppWidgetData(
    @SerializedName("bindId")
    val bindId: Int,
    /**
     * @see WIDGET_SIZE_2x2
     * @see WIDGET_SIZE_4x4
     * @see WIDGET_SIZE_4x2
     */
    @SerializedName("size")
    var size: String = "",
    @SerializedName("type")
    var type: String,
    @SerializedName("wid")
    var wid: String? = "",
    @SerializedName("uniqueId")
    var uniqueId: Long = -1,
    @SerializedName("refresh")
    var refresh: Int = 60 * 60 * 10,
    @SerializedName("retryCount")
    var retryCount: Int = 0
)
