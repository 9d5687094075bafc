package com.norrovex.starry_native.live2d.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.math.roundToInt

/**
 * A SeekBar whose value is a Float between 0 and 1.
 */
class SeekBarFloat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : SeekBar(context, attrs, defStyleAttr) {

    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBarFloat: SeekBarFloat, progress: Float, fromUser: Boolean)
        fun onStartTrackingTouch(seekBarFloat: SeekBarFloat)
        fun onStopTrackingTouch(seekBarFloat: SeekBarFloat)
    }

    private var floatListener: OnSeekBarChangeListener? = null

    var progressF: Float
        get() = progress.toFloat() / max
        set(value) {
            progress = (value.coerceIn(0f, 1f) * max).roundToInt()
        }

    init {
        max = STEPS
        super.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                floatListener?.onProgressChanged(this@SeekBarFloat, progressF, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                floatListener?.onStartTrackingTouch(this@SeekBarFloat)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                floatListener?.onStopTrackingTouch(this@SeekBarFloat)
            }
        })
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        floatListener = listener
    }

    private companion object {
        const val STEPS = 1000
    }
}
