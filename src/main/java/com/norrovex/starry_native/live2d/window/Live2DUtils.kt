package com.norrovex.starry_native.live2d.window

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * Window parameters of the desk-pet overlays. x and y are offsets of the window's centre from the
 * screen centre (Gravity.CENTER), as the pet, ball, menu and tip windows compute them.
 */
object Live2DUtils {

    /**
     * A new full-screen overlay parameter set on every read.
     */
    val fullLayoutParams: WindowManager.LayoutParams
        get() = overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

    /**
     * A new wrap-content overlay parameter set on every read, free to reach past the screen edges.
     */
    val limitLayoutParams: WindowManager.LayoutParams
        get() = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)

    fun getLive2DLayoutParams(width: Int, height: Int): WindowManager.LayoutParams {
        return overlayParams(width, height)
    }

    /**
     * A menu button sliding along propertyName from `from` to `to` while fading in.
     */
    fun menuOpenedAnimate(view: View, propertyName: String, from: Float, to: Float): List<Animator> {
        return listOf(
            ObjectAnimator.ofFloat(view, propertyName, from, to),
            ObjectAnimator.ofFloat(view, View.ALPHA.name, 0f, 1f)
        )
    }

    private fun overlayParams(width: Int, height: Int): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()
        params.width = width
        params.height = height
        params.gravity = Gravity.CENTER
        params.format = PixelFormat.TRANSLUCENT
        params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        return params
    }
}
