/*
 * Pairs an integer index with a photo path string read from JSON.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class PhotoWallItem(
    @SerializedName("index")
    val index: Int,
    @SerializedName("photoPath")
    val photoPath: String
)
