/*
 * Names the two states a window view can take: folded or pet.
 */
package com.norrovex.starry_native.live2d.window

enum class WindowViewState {
    FOLD_STATE,
    PET_STATE
}
