/*
 * Shows a small text bubble as a WindowManager overlay at a given point, scales it in over 500 ms,
 * and removes it when tapped. show is ignored while a bubble is already up. updatePos moves the
 * bubble by changing the stored layout params. hide cancels the animation, removes the view and
 * clears every reference so show can run again.
 */
package com.norrovex.starry_native.live2d.window

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.norrovex.starry_native.R

class WindowTipView(
    val context: Context,
    val wm: WindowManager
) {
    
    private var tipView: View? = null
    
    private var animatorSet: AnimatorSet? = null
    
    /**
     * Kept after show so updatePos can change x and y and reapply the same object.
     */
    private var layoutParams: WindowManager.LayoutParams? = null
    
    private var maskView: WindowMaskView? = null
    
    private var showing = false
    
    fun isShowing(): Boolean {
        return showing
    }
    
    fun show(point: Point, text: String) {
        if (showing) {
            return
        }

        showing = true
        tipView = LayoutInflater.from(context).inflate(R.layout.layout_window_tip, null)
        val frameTip: ViewGroup = tipView!!.findViewById(R.id.frame_window_tip)
        val tvTip: TextView = tipView!!.findViewById(R.id.tv_window_tip)
        tvTip.text = text
        
        // 初始化LayoutParams
        layoutParams = Live2DUtils.limitLayoutParams.apply {
            this.x = point.x
            this.y = point.y
        }
        
        wm.addView(tipView, layoutParams)
        
        val animatorList: MutableList<Animator> = ArrayList()
        val animScaleX = ObjectAnimator.ofFloat(frameTip, "scaleX", 0F, 1F)
        val animScaleY = ObjectAnimator.ofFloat(frameTip, "scaleY", 0F, 1F)
        animatorList.add(animScaleX)
        animatorList.add(animScaleY)
        animatorSet = AnimatorSet().apply {
            duration = 500L
            playTogether(animatorList)
        }
        animatorSet?.start()
        
        tipView?.setOnClickListener {
            hide()
        }
       
    }

    /**
     * Before show or after hide, both references are null, so this call does nothing.
     */
    fun updatePos(x: Int, y: Int) {
        layoutParams?.x = x
        layoutParams?.y = y
        tipView?.let { wm.updateViewLayout(it, layoutParams) }
    }
    
    /**
     * Calling this with nothing shown is harmless: every step is skipped or only resets fields.
     */
    fun hide() {
        // 停止动画
        animatorSet?.cancel()
        // 移除窗口
        tipView?.let {
            wm.removeView(it)
        }
        // 清理
        showing = false
        animatorSet = null
        layoutParams = null
        tipView = null
    }
    
    
}
