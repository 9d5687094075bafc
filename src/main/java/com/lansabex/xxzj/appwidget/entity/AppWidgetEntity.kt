/*
 * Gson wrapper for the list of cached AppWidgetData records under the appWidgets key; the list may
 * be null.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class AppWidgetEntity(
    @SerializedName("appWidgets")
    var appWidgets: MutableList<AppWidgetData>?
)
