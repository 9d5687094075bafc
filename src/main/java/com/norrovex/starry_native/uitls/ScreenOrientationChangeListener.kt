/*
 * Callback that receives an orientation value when the screen orientation changes.
 */
package com.norrovex.starry_native.uitls

interface ScreenOrientationChangeListener {
    fun onChange(orientation: Int)
}
