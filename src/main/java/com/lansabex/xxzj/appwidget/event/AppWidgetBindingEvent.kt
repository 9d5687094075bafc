/*
 * Holds a widget bind id and unique id, both nullable, read by Gson from the named JSON keys.
 */
package com.lansabex.xxzj.appwidget.event

import com.google.gson.annotations.SerializedName

data class AppWidgetBindingEvent(
    @SerializedName("bindId") val bindId: Int?,
    @SerializedName("uniqueId") val uniqueId: Long?
)
