/*
 * Callback run when the full-screen mask is tapped, before it hides.
 */
package com.norrovex.starry_native.live2d.window

interface OnMaskHideListener {
    fun onHide()
}
