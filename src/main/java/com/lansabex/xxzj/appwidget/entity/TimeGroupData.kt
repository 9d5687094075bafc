/*
 * Holds a JSON-parsed time span as Long start and end values, an Int duration, its original string
 * form and a calculation type.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class TimeGroupData(
    @SerializedName("calculateType")
    val calculateType: String,
    @SerializedName("duration")
    val duration: Int,
    @SerializedName("durationOriginal")
    val durationOriginal: String,
    @SerializedName("endTime")
    val endTime: Long,
    @SerializedName("startTime")
    val startTime: Long
)
