/*
 * Groups a queue of PushEventData records with an optional current record and an integer type.
 */
package com.norrovex.starry_native.flutter_emas_push.services

import com.google.gson.annotations.SerializedName
import kotlin.collections.ArrayDeque

/**
 * The messages queue uses Kotlin's ArrayDeque, because the explicit import resolves to it rather
 * than java.util's. Without arguments, currentMessage is null and type is 2.
 */
data class MagicMessages(
    @SerializedName("messages")
    var messages: ArrayDeque<PushEventData>,
    @SerializedName("current_message")
    var currentMessage: PushEventData? = null,
    @SerializedName("type")
    var type: Int = 2
)
