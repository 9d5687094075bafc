package com.norrovex.starry_native.uitls

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.Surface

/**
 * Reports the display rotation (0, 90, 180, 270 degrees) to its listeners whenever it changes,
 * between register() and unRegister().
 */
object ScreenOrientationHelper {
    const val ORIENTATION_TYPE_0 = 0
    const val ORIENTATION_TYPE_90 = 90
    const val ORIENTATION_TYPE_180 = 180
    const val ORIENTATION_TYPE_270 = 270

    private var displayManager: DisplayManager? = null
    private val listeners = mutableListOf<ScreenOrientationChangeListener>()
    private var lastOrientation = -1
    private var registered = false

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayRemoved(displayId: Int) {}

        override fun onDisplayChanged(displayId: Int) {
            if (displayId != Display.DEFAULT_DISPLAY) {
                return
            }
            val orientation = currentOrientation()
            if (orientation != lastOrientation) {
                lastOrientation = orientation
                listeners.toList().forEach { it.onChange(orientation) }
            }
        }
    }

    fun addListener(context: Context, listener: ScreenOrientationChangeListener) {
        displayManager = context.applicationContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        listeners.add(listener)
    }

    fun register() {
        val manager = displayManager ?: return
        if (registered) {
            return
        }
        lastOrientation = currentOrientation()
        manager.registerDisplayListener(displayListener, Handler(Looper.getMainLooper()))
        registered = true
    }

    /**
     * Stops reporting and drops every listener.
     */
    fun unRegister() {
        if (registered) {
            displayManager?.unregisterDisplayListener(displayListener)
            registered = false
        }
        listeners.clear()
    }

    private fun currentOrientation(): Int {
        return when (displayManager?.getDisplay(Display.DEFAULT_DISPLAY)?.rotation) {
            Surface.ROTATION_90 -> ORIENTATION_TYPE_90
            Surface.ROTATION_180 -> ORIENTATION_TYPE_180
            Surface.ROTATION_270 -> ORIENTATION_TYPE_270
            else -> ORIENTATION_TYPE_0
        }
    }
}
