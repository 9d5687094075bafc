package com.norrovex.starry_native.live2d.view

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.math.roundToInt

/**
 * A SeekBar whose value is a Float between seekBarFloat_min and seekBarFloat_max (layout
 * attributes, 0 and 1 when absent), starting at seekBarFloat_default_value.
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

    private var minF = 0f
    private var maxF = 1f
    private var floatListener: OnSeekBarChangeListener? = null

    var progressF: Float
        get() = minF + (maxF - minF) * progress / max
        set(value) {
            val fraction = if (maxF > minF) (value.coerceIn(minF, maxF) - minF) / (maxF - minF) else 0f
            progress = (fraction * max).roundToInt()
        }

    init {
        var defaultValue: Float? = null
        // Read by attribute name, so the values do not depend on the generated attr ids.
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                val value = attrs.getAttributeValue(i)?.toFloatOrNull() ?: continue
                when (attrs.getAttributeName(i)) {
                    "seekBarFloat_min" -> minF = value
                    "seekBarFloat_max" -> maxF = value
                    "seekBarFloat_default_value" -> defaultValue = value
                }
            }
        }
        max = STEPS
        progressF = defaultValue ?: minF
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
