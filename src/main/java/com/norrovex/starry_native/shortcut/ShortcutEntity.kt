/*
 * One shortcut slot that Gson stores as JSON; its pkg value marks it as an in-app feature ("our")
 * or unset ("empty").
 */
package com.norrovex.starry_native.shortcut

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

data class ShortcutEntity(
    @SerializedName("app")
    var app: String,
    @SerializedName("pkg")
    var pkg: String,
    @SerializedName("index")
    val index: Int
) {
    val isOurApp: Boolean
        get() = TextUtils.equals("our", pkg)

    val isEmpty: Boolean
        get() = TextUtils.equals("empty", pkg)

}
