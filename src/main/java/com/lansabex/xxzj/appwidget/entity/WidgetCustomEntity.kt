/*
 * Holds one custom widget's settings as Gson reads them from JSON, with each property tied to the
 * key in its SerializedName annotation and with nested lists for event groups, time groups,
 * photo-wall items and layouts.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the Any fields with whatever JSON shape it finds there, such as a String, a Double or
 * a map. The layouts and refresh properties are nullable vars, so they may be absent from the JSON
 * and can be reassigned after parsing.
 */
data class WidgetCustomEntity(
    @SerializedName("bgSrc")
    val bgSrc: Any,
    @SerializedName("bgType")
    val bgType: String,
    @SerializedName("eventGroupData")
    val eventGroupData: List<EventGroupData>,
    @SerializedName("font")
    val font: Any,
    @SerializedName("healthCodeLink")
    val healthCodeLink: HealthCodeLink,
    @SerializedName("height")
    val height: Double,
    @SerializedName("metroCodeType")
    val metroCodeType: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("photoWallItems")
    val photoWallItems: List<PhotoWallItem>,
    @SerializedName("placeCodeType")
    val placeCodeType: String,
    @SerializedName("sdSize")
    val sdSize: Double,
    @SerializedName("size")
    val size: String,
    @SerializedName("timeGroupData")
    val timeGroupData: List<TimeGroupData>,
    @SerializedName("tourCodeType")
    val tourCodeType: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("uniqueId")
    val uniqueId: Long,
    @SerializedName("wid")
    val wid: String,
    @SerializedName("width")
    val width: Double,
    @SerializedName("layouts")
    var layouts: List<Layouts>?,
    @SerializedName("refresh")
    var refresh: Int?
)
