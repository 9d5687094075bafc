/*
 * Pairs a widget's bindId with a Bitmap, a handle and a length, which defaults to -1, each under
 * its own Gson key.
 */
package com.lansabex.xxzj.appwidget.entity

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName

data class AppWidgetViewData(
    @SerializedName("bindId")
    val bindId: Int,
    @SerializedName("handle")
    val handle: Long,
    @SerializedName("length")
    var length: Int = -1,
    @SerializedName("bitmap")
    val bitmap : Bitmap
)
