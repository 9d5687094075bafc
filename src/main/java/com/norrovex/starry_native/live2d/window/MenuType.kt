/*
 * Names the floating-menu button that was pressed, passed to OnMenuClickListener.
 */
package com.norrovex.starry_native.live2d.window

enum class MenuType {
    SETTINGS,
    CLOSE,
    MAGIC,
    CHANGE,
    FOLD,
    SHORTCUT
}
