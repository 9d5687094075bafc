/*
 * Models a weather payload read through Gson: a city name with optional daily forecasts, current
 * conditions and index entries, each nested type mapping its JSON keys through @SerializedName.
 */
package com.norrovex.starry_native.entity

import com.google.gson.annotations.SerializedName

/**
 * Only city is non-nullable; daily, now and indices may be null, so readers must check them before
 * use.
 */
data class WeatherInfo(
    @SerializedName("city")
    val city: String,
    @SerializedName("daily")
    val daily: List<WeatherDaily>?,
    @SerializedName("now")
    val now: WeatherNow?,
    @SerializedName("indices")
    val indices: List<WeatherIndices>?
) {
    /**
     * Temperatures stay strings as received, so callers parse them before comparing tempMax with
     * tempMin.
     */
    data class WeatherDaily(
        @SerializedName("tempMax")
        val tempMax: String,
        @SerializedName("tempMin")
        val tempMin: String,
        @SerializedName("textDay")
        val textDay: String,
        @SerializedName("textNight")
        val textNight: String
    )

    data class WeatherNow(
        @SerializedName("temp")
        val temp: String,
        @SerializedName("text")
        val text: String,
        @SerializedName("windDir")
        val windDir: String,
        @SerializedName("windScale")
        val windScale: String
    )

    data class WeatherIndices(
        @SerializedName("name")
        val name: String,
        @SerializedName("text")
        val text: String,
        @SerializedName("level")
        val level: String,
        @SerializedName("category")
        val category: String
    )
}
