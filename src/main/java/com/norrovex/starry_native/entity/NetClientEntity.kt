/*
 * Pairs a domain with its parameters, which toParamsMap flattens into a string map.
 */
package com.norrovex.starry_native.entity

import com.google.gson.annotations.SerializedName

data class NetClientEntity(
    @SerializedName("domain") var domain: String,
    @SerializedName("params") val params: NetParamsEntity,
) {
    /**
     * Reads params on each call, so later changes to the mutable visitor or token appear in the
     * next map. The result is a read-only map of eight entries.
     */
    fun toParamsMap(): Map<String, String> {
        return mapOf(
            "visitor" to params.visitor,
            "token" to params.token,
            "platform" to params.platform,
            "os" to params.os,
            "version_name" to params.versionName,
            "channel" to params.channel,
            "packageName" to params.packageName,
            "appversion" to params.appVersion
        )
    }
}
