/*
 * Holds one JSON link record (URLs, area, name, pinyin, tag index), with each field mapped to its
 * JSON key through Gson's SerializedName.
 */
package com.lansabex.xxzj.appwidget.entity

import com.google.gson.annotations.SerializedName

data class HealthCodeLink(
    @SerializedName("alipayUrl")
    val alipayUrl: String,
    @SerializedName("area")
    val area: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("originalId")
    var originalId: String,
    @SerializedName("pinyin")
    val pinyin: String,
    @SerializedName("tagIndex")
    val tagIndex: String,
    @SerializedName("url")
    val url: String
)
