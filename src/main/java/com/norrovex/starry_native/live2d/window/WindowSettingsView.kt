/*
 * Builds the overlay for editing a Live2D entity's viewProperty: a frame that can be dragged to
 * move it, a corner handle that resizes it, a float seek bar for scale, a lock toggle and an apply
 * button. create must run first. It inflates the layout, seeds the frame size and scale from the
 * entity and wires every listener. Moves, resizes and scale changes all end in beginTransform,
 * which writes the frame's offset from the centre, its size, rotation and scale back into
 * viewProperty and hands the entity to the listener. destroy drops the entity, listener and root
 * view.
 */
package com.norrovex.starry_native.live2d.window

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.UiUtils
import com.norrovex.starry_native.R
import com.norrovex.starry_native.live2d.entity.Live2DEntity
import com.norrovex.starry_native.live2d.entity.Live2DViewProperty
import com.norrovex.starry_native.live2d.view.SeekBarFloat

class WindowSettingsView {
    private var rootView: ViewGroup? = null
    private var cropBorder: ViewGroup? = null
    private var mEntity: Live2DEntity? = null
    private var onTransformListener: onTransformListener? = null
    private var scale = 1.0f
    private var rotation = 0f // 旋转角度

    //裁剪区域
    private var cropWidth = 0//裁剪区域的宽
    private var cropHeight = 0//裁剪区域的高
    /**
     * Last raw pointer position seen by the resize handle. It is reset after each move, so each
     * move applies only the change since the previous event.
     */
    private var cropDownX = 0f
    private var cropDownY = 0f
    private var cropMoveX = 0f
    private var cropMoveY = 0f

    private var minCropWidth = 0//最小可裁剪区域的宽
    private var minCropHeight = 0//最小可裁剪区域的高

    /**
     * Same running pointer position, used while dragging the whole frame.
     */
    private var downX = 0f
    private var downY = 0f
    private var moveX = 0f
    private var moveY = 0f

    /**
     * Extra touch margin in pixels above and below the seek bar. create replaces the 200 default
     * with 64dp.
     */
    private var SEEK_SCOPE = 200

    fun create(entity: Live2DEntity, onTransformListener: onTransformListener) {
        mEntity = entity
        this.onTransformListener = onTransformListener
        val context = GameCore.GLOBAL.obtainApplication()
        val rect = Rect()
        SEEK_SCOPE = UiUtils.dp2px(context, 64f)
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_live2d_settings, null) as ViewGroup
        rootView?.let { rootView ->
            cropBorder = rootView.findViewById(R.id.rl_live2d_crop_frame)
            val ivCrop = rootView.findViewById<ImageView>(R.id.iv_crop)
            val seekSize = rootView.findViewById<SeekBarFloat>(R.id.seek_size)
            val seekParent = rootView.findViewById<ViewGroup>(R.id.seek_size_parent)
            val lockView = rootView.findViewById<ImageView>(R.id.iv_lock)
            val btnApply = rootView.findViewById<TextView>(R.id.btn_apply)
            minCropWidth = UiUtils.dp2px(context, 50f)
            minCropHeight = UiUtils.dp2px(context, 85f)
            // The frame starts at the saved width and height. cropWidth and cropHeight mirror
            // them, so a transform sent before any resize reports the saved size.
            val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(entity.viewProperty.width, entity.viewProperty.height)
            cropWidth = entity.viewProperty.width
            cropHeight = entity.viewProperty.height
            cropBorder?.layoutParams = params

            scale = entity.viewProperty.scale
            // Seeded before the change listener below is attached, so this initial value is not
            // routed through that listener.
            seekSize.progressF = scale
            setLockState(lockView, entity.viewProperty.moveLock)

            ivCrop.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        cropDownX = event.rawX
                        cropDownY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        cropMoveX = event.rawX
                        cropMoveY = event.rawY
                        // Dragging right or down grows the frame. Rightward, deltaWidth is
                        // cropDownX - cropMoveX, so a move from rawX 300 to 310 gives -10, and
                        // width 400 - (-10) becomes 410.
                        updateCropBorder(cropDownX - cropMoveX, cropMoveY - cropDownY)
                        cropDownX = cropMoveX
                        cropDownY = cropMoveY
                    }
                    MotionEvent.ACTION_UP -> {
                        //松手后返回裁剪区域的位置和宽高
                        beginTransform()
                    }
                }
                // Consuming ACTION_DOWN keeps the MOVE and UP events of the gesture coming to this
                // listener.
                true
            }

            // Forwards touches from the parent when they fall inside the bar's horizontal span and
            // within SEEK_SCOPE above or below it. The event is rewritten with x relative to the
            // bar's left edge and y at its vertical middle. With hit rect top 100, bottom 140 and
            // SEEK_SCOPE 192, any y from -92 to 332 is accepted and delivered at y 120.
            seekParent.setOnTouchListener { _, event ->
                //调整seekbar灵敏度，有效区域上下扩大SEEK_SCOPE
                rect.setEmpty()
                seekSize.getHitRect(rect)
                if (event.y >= rect.top - SEEK_SCOPE && event.y <= rect.bottom + SEEK_SCOPE) {
                    if (event.x >= rect.left && event.x <= rect.right) {
                        seekSize.onTouchEvent(
                            MotionEvent.obtain(
                                event.downTime,
                                event.eventTime, event.action, event.x - rect.left,
                                rect.top.toFloat() + rect.height() / 2f,
                                event.metaState
                            )
                        )
                    } else {
                        // A touch outside the bar's horizontal span is left unconsumed.
                        false
                    }
                } else {
                    false
                }
            }

            cropBorder?.setOnTouchListener { v, event ->
                //裁剪区域跟随手指移动
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.rawX
                        downY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        moveX = event.rawX
                        moveY = event.rawY
                        // updateView reads moveX - downX before the down point is reset, so each
                        // move shifts the frame by that step's delta only.
                        updateView()
                        downX = moveX
                        downY = moveY
                    }
                    MotionEvent.ACTION_UP -> {}
                }
                false
            }

            //缩放
            seekSize.setOnSeekBarChangeListener(object : SeekBarFloat.OnSeekBarChangeListener {
                // Any progress change the bar reports sets the scale and sends a transform right
                // away.
                override fun onProgressChanged(seekBarFloat: SeekBarFloat, progress: Float, fromUser: Boolean) {
                    scale = progress
                    beginTransform()
                }

                override fun onStartTrackingTouch(seekBarFloat: SeekBarFloat) {

                }

                override fun onStopTrackingTouch(seekBarFloat: SeekBarFloat) {

                }
            })

            //初次显示时，更新裁剪区域位置
            cropBorder?.let { v ->
                v.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    // Placement needs the measured width and height, so it waits for the first
                    // pre-draw. The listener then removes itself so later frames don't undo drags,
                    // and returning true lets that draw go ahead.
                    override fun onPreDraw(): Boolean {
                        setViewProperty(cropBorder!!, entity.viewProperty)
                        cropBorder?.viewTreeObserver?.removeOnPreDrawListener(this)
                        return true
                    }
                })
            }

            btnApply.setOnClickListener {
                // Edits are already in viewProperty, so applying only closes the overlay.
                Live2DWindowManager.getInstance().dismissSettingsView()
            }

            lockView.setOnClickListener {
                // updateView checks this flag, so a locked frame ignores drags. Resizing and
                // scaling still work.
                entity.viewProperty.moveLock = !entity.viewProperty.moveLock
                setLockState(lockView, entity.viewProperty.moveLock)
            }
        }
    }

    /**
     * The new size is the frame's current size plus the pointer delta. Each side is raised to its
     * minimum, and there is no upper bound.
     */
    private fun updateCropBorder(deltaWidth: Float, deltaHeight: Float) {
        cropBorder?.let {
            cropWidth = (it.width - deltaWidth).toInt()
            cropHeight = (it.height + deltaHeight).toInt()
            // For example, if minCropWidth is 150 and the computed width is 120, the width becomes
            // 150.
            if (cropWidth <= minCropWidth) {
                cropWidth = minCropWidth
            }
            if (cropHeight <= minCropHeight) {
                cropHeight = minCropHeight
            }

            val params: ViewGroup.LayoutParams = it.layoutParams
            params.width = cropWidth
            params.height = cropHeight
            it.layoutParams = params
        }
    }

    private fun setLockState(v: ImageView, isLocked: Boolean) {
        if (isLocked) {
            v.setImageResource(R.drawable.ic_pet_lock)
        } else {
            v.setImageResource(R.drawable.ic_pet_unlock)
        }

    }

    /**
     * The inverse of beginTransform. It centres the view on half of sw and sh, then adds the
     * stored offset. With sw 1080, width 400 and property.x 50: 540 - 200 + 50 gives x 390.
     */
    private fun setViewProperty(v: View, property: Live2DViewProperty) {
        val centerX = Live2DWindowManager.getInstance().sw / 2f - v.width / 2
        val centerY = Live2DWindowManager.getInstance().sh / 2f - v.height / 2
        val params: ViewGroup.LayoutParams = v.layoutParams
        v.x = centerX + property.x
        v.y = centerY + property.y
        v.layoutParams = params
    }

    fun getRootView(): View? {
        return rootView
    }

    /**
     * The frame's left edge may go 100 px past either side and its top 250 px past top or bottom.
     * With sw 1080 and width 400, a left of 900 is clamped to 780. The right check runs before the
     * left one, so for very wide frames the -100 floor wins.
     */
    private fun updateView() {
        mEntity?.let {
            if (!it.viewProperty.moveLock) {
                var l = cropBorder!!.x + (moveX - downX).toInt()
                var t = cropBorder!!.y + (moveY - downY).toInt()
                //左右边界给部分余量
                if (l + cropBorder!!.width > Live2DWindowManager.getInstance().sw + 100) {
                    l = (Live2DWindowManager.getInstance().sw + 100 - cropBorder!!.width).toFloat()
                }
                if (l <= -100) {
                    l = -100f
                }
                if (t <= -250) {
                    t = -250f
                }
                //下边距给部分余量
                if (t + cropBorder!!.height > Live2DWindowManager.getInstance().sh + 250) {
                    t = (Live2DWindowManager.getInstance().sh + 250 - cropBorder!!.height).toFloat()
                }

                //位置未变化时无需更新
                if (cropBorder!!.x == l && cropBorder!!.y == t) {
                    return
                }
                cropBorder!!.x = l
                cropBorder!!.y = t
                beginTransform()
            }
        }
    }

    /**
     * Offset of the frame's centre from half of sw and sh, the reverse of setViewProperty. With x
     * 390, width 400 and sw 1080: 390 - 540 + 200 = 50. The result is truncated to Int when
     * stored.
     */
    private fun beginTransform() {
        //模型绘制区域的中心点与屏幕中心点的相对位置（即偏移量）
        val pivotX = cropBorder!!.x - Live2DWindowManager.getInstance().sw / 2f + cropBorder!!.width / 2
        val pivotY = cropBorder!!.y - Live2DWindowManager.getInstance().sh / 2f + cropBorder!!.height / 2
        mEntity!!.viewProperty.x = pivotX.toInt()
        mEntity!!.viewProperty.y = pivotY.toInt()
        mEntity!!.viewProperty.width = cropWidth
        mEntity!!.viewProperty.height = cropHeight
        mEntity!!.viewProperty.rotation = rotation
        mEntity!!.viewProperty.scale = scale
        onTransformListener?.onTransform(mEntity!!)
    }

    /**
     * After this, getRootView returns null.
     */
    fun destroy() {
        mEntity = null
        onTransformListener = null
        rootView = null
    }
}
