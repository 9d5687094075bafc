/*
 * Full-screen charging screen that can appear over the lock screen and plays the animation file
 * described by the current entity of BatteryEffectManager. onCreate needs that entity before
 * anything else, and without it the activity closes before any layout is set. initViews shows the
 * battery level and starts playback. The activity finishes when the close button is tapped or when
 * the player reports that it has been destroyed. The status bar is made translucent and the window
 * is switched to immersive, edge-to-edge drawing.
 */
package com.norrovex.starry_native.battery

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.norrovex.starry_native.R
import com.norrovex.starry_native.flutter_emas_push.utils
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.ScaleType

import java.io.File

import qiu.niorgai.StatusBarCompat

class BatteryEffectActivity : AppCompatActivity() {
    private var chargeAnimEntity: VapAnimEntity? = null
    private var vapView: AnimView? = null
    private var ivBattery: ImageView? = null
    private var tvBattery: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setShowWhenLocked exists from API 27; older versions use the matching window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }

        // The entity is read once here, so later changes in the manager do not reach this
        // instance.
        chargeAnimEntity = BatteryEffectManager.getInstance().animEntity
        if (chargeAnimEntity == null) {
            finish()
            return
        }

        setContentView(R.layout.activity_battery);

        ivBattery = findViewById<ImageView>(R.id.iv_battery)
        tvBattery = findViewById<TextView>(R.id.tv_battery)
        vapView = findViewById<AnimView>(R.id.vap_view);

        initViews();

        StatusBarCompat.translucentStatusBar(this, true);
        setImmersiveMode()
    }

    private fun initViews() {
        vapView?.setScaleType(ScaleType.CENTER_CROP);
        val close = findViewById<ImageButton>(R.id.btn_close);
        close.setOnClickListener {
            finish()
        }

        // A level of -1 from utils.getBattery hides both battery views.
        setBattery(this, utils.getBattery(this))

        // Plays the file at the entity's path with its mute setting and loop set to 2. The only
        // listener callback that does anything is onVideoDestroy, which closes the screen.
        vapView?.let { view ->
            view.startPlay(File(chargeAnimEntity!!.path))
            view.mute = chargeAnimEntity!!.mute
            view.loop = 2
            view.setAnimListener(object : IAnimListener {
                override fun onFailed(errorType: Int, errorMsg: String) {

                }

                override fun onVideoConfigReady(config: AnimConfig): Boolean {
                    return super.onVideoConfigReady(config)
                }

                override fun onVideoStart() {
                }

                override fun onVideoRender(frameIndex: Int, config: AnimConfig) {

                }

                override fun onVideoComplete() {

                }

                override fun onVideoDestroy() {
                    finish()
                }
            })
        }
    }

    private fun setBattery(context: Context, level: Int) {
        if (level == -1) {
            ivBattery?.visibility = View.INVISIBLE
            tvBattery?.visibility = View.INVISIBLE
            return
        }
        ivBattery?.visibility = View.VISIBLE
        tvBattery?.visibility = View.VISIBLE

        tvBattery?.text = "$level%"

        // Picks the first tier that fits: 40 maps to battery_50, 75 to battery_75 and 76 to
        // battery_100. Values at or below 25, including 0, use battery_25.
        when {
            level <= 25 -> ivBattery?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.battery_25))
            level <= 50 -> ivBattery?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.battery_50))
            level <= 75 -> ivBattery?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.battery_75))
            else -> ivBattery?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.battery_100))
        }
    }

    /**
     * The cutout mode and the sticky immersive flag are looked up by reflection inside one try
     * block. A failed lookup skips every later step and prints the stack trace.
     */
    private fun setImmersiveMode() {
        val attributes = window.attributes
        try {
            val layoutInDisplayCutoutMode =
                attributes.javaClass.getField("layoutInDisplayCutoutMode")
            layoutInDisplayCutoutMode.setInt(attributes, attributes.javaClass.getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES").getInt(null))
            window.decorView.systemUiVisibility = View::class.java.getDeclaredField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY").getInt(null) or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
