/*
 * Says whether a headset connected over Bluetooth or by wire.
 */
package com.norrovex.starry_native.headset

enum class HeadsetType {
    BLUETOOTH,
    LINE
}
