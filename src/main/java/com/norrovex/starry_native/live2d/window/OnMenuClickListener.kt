/*
 * Receives menu button presses and each hide of WindowMenuView.
 */
package com.norrovex.starry_native.live2d.window

interface OnMenuClickListener {
    fun onClick(type: MenuType)
    fun onHide()
}
