/*
 * Defines a recursive tree where each node has a weight and an optional nested list of child
 * Layouts.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class Layouts(
    @SerializedName("o")
    val o: String,
    @SerializedName("weight")
    val weight: Int,
    @SerializedName("e")
    val e: String?,
    @SerializedName("layouts")
    val layouts: List<Layouts>?
)
