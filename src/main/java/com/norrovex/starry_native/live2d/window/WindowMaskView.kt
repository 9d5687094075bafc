/*
 * Covers the screen with a tappable mask view. A tap reports to the registered listener and then
 * removes the mask.
 */
package com.norrovex.starry_native.live2d.window

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.norrovex.starry_native.R

class WindowMaskView constructor(val context: Context, val wm: WindowManager) {

    private var maskView: View? = null
    private var showing = false
    private var listener: OnMaskHideListener? = null

    fun show() {
        if (showing) {
            return
        }
        showing = true
        maskView = LayoutInflater.from(context)
            .inflate(R.layout.layout_window_mask, null)
        wm.addView(maskView, Live2DUtils.fullLayoutParams)
        maskView?.setOnClickListener {
            // Runs before hide because hide clears the listener.
            listener?.onHide()
            hide()
        }
    }

    fun addHideListener(listener: OnMaskHideListener) {
        this.listener = listener
    }

    fun hide() {
        maskView?.let {
            wm.removeView(it)
        }
        showing = false
        maskView = null
        // The listener lasts for one showing and must be added again for the next one.
        listener = null
    }

    fun isShowing(): Boolean {
        return showing
    }
}
