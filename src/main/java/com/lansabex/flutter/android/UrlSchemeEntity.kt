/*
 * Gson model that maps the JSON keys type and friendUuid to non-null fields.
 */
package com.lansabex.flutter.android

import com.google.gson.annotations.SerializedName

data class UrlSchemeEntity(
    @SerializedName("type") val type: String,
    @SerializedName("friendUuid") val friendUuid: String
)
