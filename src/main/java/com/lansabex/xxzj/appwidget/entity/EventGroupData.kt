/*
 * Holds a string under key e and a list of integers under key rect.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class EventGroupData(
    @SerializedName("e")
    val e: String,
    @SerializedName("rect")
    val rect: List<Int>
) {
}
