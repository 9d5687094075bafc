/*
 * Carries four non-null strings, each bound through Gson's SerializedName to the JSON key of the
 * same name.
 */
package com.norrovex.starry_native.flutter_emas_push.services

import com.google.gson.annotations.SerializedName

data class InitPushServiceData(
    @SerializedName("account")
    var account: String,
    @SerializedName("phone")
    var phone: String,
    @SerializedName("domain")
    var domain: String,
    @SerializedName("env")
    var env: String
)
