/*
 * Shows a text bubble as its own window-manager view at a given screen point, growing it from zero
 * to full scale over 500 ms. The bubble stays until it is touched or until a 30-second timer,
 * posted on the caller's looper, fires. updateContent swaps the text, moves the bubble and
 * restarts that timer. hide removes the view and clears all per-show state, so show can build a
 * fresh bubble.
 */
package com.norrovex.starry_native.live2d.window

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.norrovex.starry_native.R

/**
 * 宠物互动气泡框
 */
class WindowInteractionView constructor(val context: Context, val wm: WindowManager) {

    private var interactView: View? = null
    private var animatorSet: AnimatorSet? = null
    /**
     * Makes a second show call do nothing while the bubble is visible; only hide resets it.
     */
    private var showing = false
    private var layoutParams: WindowManager.LayoutParams? = null
    private var tvTip: TextView? = null
    private var handler: Handler? = null

    fun show(point: Point, text: String) {
        if (showing) {
            return
        }
        showing = true
        interactView = LayoutInflater.from(context)
            .inflate(R.layout.layout_window_interaction, null)
        val interactionFrame = interactView!!.findViewById<ViewGroup>(R.id.frame_window_interaction)
        tvTip = interactView!!.findViewById(R.id.tv_interaction_content)
        tvTip?.text = text
        layoutParams = Live2DUtils.limitLayoutParams
        layoutParams?.x = point.x
        layoutParams?.y = point.y
        wm.addView(interactView, layoutParams)
        val animateList: MutableList<Animator> = ArrayList()
        val scaleX = ObjectAnimator.ofFloat(interactionFrame, View.SCALE_X.name, 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(interactionFrame, View.SCALE_Y.name, 0f, 1f)
        animateList.add(scaleX)
        animateList.add(scaleY)
        animatorSet = AnimatorSet()
        animatorSet?.duration = 500L
        animatorSet?.playTogether(animateList)
        animatorSet?.start()

        // Any touch-down on the bubble hides it, and returning true consumes every event so
        // nothing passes through.
        interactView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                hide()
            }
            true
        }
        // The calling thread must have a Looper, or the !! throws.
        handler = Handler(Looper.myLooper()!!)
        handler?.postDelayed({
            hide()
        }, 30 * 1000L)
    }

    fun hide() {
        // The pending auto-hide is cleared first so it cannot fire after the view is gone.
        handler?.removeCallbacksAndMessages(null)
        animatorSet?.cancel()
        interactView?.let {
            wm.removeView(it)
        }
        showing = false
        animatorSet = null
        interactView = null
        handler = null
    }

    fun isShowing(): Boolean {
        return showing
    }

    fun updatePos(x: Int, y: Int) {
        layoutParams?.x = x
        layoutParams?.y = y
        interactView?.let { wm.updateViewLayout(it, layoutParams) }
    }

    fun updateContent(point: Point, text: String) {
        // Restarts the timer so the new text gets a full 30 seconds. After hide the handler is
        // null, so no timer is posted.
        handler?.removeCallbacksAndMessages(null)
        tvTip?.text = text
        updatePos(point.x, point.y)
        handler?.postDelayed({
            hide()
        }, 30 * 1000L)
    }
}
