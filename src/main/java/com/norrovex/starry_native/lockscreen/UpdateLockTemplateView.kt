/*
 * Event that LockscreenManager posts through EventBus; each SerializedName key matches its
 * property name for Gson.
 */
package com.norrovex.starry_native.lockscreen

import com.google.gson.annotations.SerializedName

data class UpdateLockTemplateView(
    @SerializedName("uniqueId")
    val uniqueId:Long,
    @SerializedName("point")
    val point:Long,
    @SerializedName("length")
    val length:Long
)
