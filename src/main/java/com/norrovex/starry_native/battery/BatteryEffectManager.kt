/*
 * Shows a floating overlay while charging that plays a VAP animation file and shows the battery
 * level. It works through one shared instance. displayView returns early if already playing, if
 * the overlay permission check fails, or if checkAnimEnabled finds no enabled animation. That
 * check lazily loads the entity saved by setEffect. After these checks it inflates the layout,
 * adds it to the window and starts playback. dismissView runs on the close button or when the
 * player is destroyed; it removes the window and resets state. updateBattery changes the display
 * only while that window exists.
 */
package com.norrovex.starry_native.battery

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.SPUtils
import com.google.gson.Gson
import com.norrovex.starry_native.R
import com.norrovex.starry_native.flutter_emas_push.floating.FloatingPermissionUtils
import com.norrovex.starry_native.flutter_emas_push.utils
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.ScaleType
import java.io.File

class BatteryEffectManager {

    private var ivBattery: ImageView? = null
    private var tvBattery: TextView? = null
    private var wm: WindowManager? = null
    /**
     * Set to true before the view is built and set back to false only in dismissView, so repeated
     * displayView calls do nothing while an overlay is up.
     */
    var isPlaying: Boolean = false
        private set
    private var batteryView: View? = null
    private var vapView: AnimView? = null

    /**
     * Once it is non-null, initAnimData no longer reads preferences; only setEffect replaces it.
     */
    var animEntity: VapAnimEntity? = null
        private set

    companion object {
        /**
         * The property getter would otherwise be named getInstance on the JVM and clash with the
         * function below.
         */
        @get:JvmName("lazyInstance")
        val instance: BatteryEffectManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BatteryEffectManager()
        }
        fun getInstance() = instance
    }

    fun displayView(context: Context) {
        if (isPlaying) {
            return
        }
        //检查悬浮窗权限
        if (!FloatingPermissionUtils.checkPermission(context)) {
            return
        }

        //没有启用动画就不做操作
        if (!checkAnimEnabled()) {
            return
        }

        // Set before inflating so that a second call during setup returns early.
        isPlaying = true
        wm = (context.getSystemService(Context.WINDOW_SERVICE)) as WindowManager
        batteryView = LayoutInflater.from(context).inflate(R.layout.layout_battery, null)
        batteryView?.let {
            //电池电量显示
            ivBattery = it.findViewById(R.id.iv_battery)
            tvBattery = it.findViewById(R.id.tv_battery)

            //VAP动画播放控件。
            vapView = it.findViewById(R.id.vap_view)
            vapView?.setScaleType(ScaleType.CENTER_CROP)

            val btnClose: ImageButton = it.findViewById(R.id.btn_close)
            btnClose.setOnClickListener {
                dismissView()
            }

            // The value goes through setBattery, where -1 hides the icon and the text.
            val battery = utils.getBattery(context)
            setBattery(context, battery)
            GameCore.LOGGER.info("BatteryBroadcastReceiver --> 当前电量 -->：$battery")
        }
        wm?.addView(batteryView, utils.getWindowLayoutParams())
        vapView?.let { anim ->
            anim.startPlay(File(animEntity!!.path))
            anim.setMute(animEntity!!.mute)
            anim.setLoop(2)
            anim.setAnimListener(object : IAnimListener {
                override fun onVideoStart() {}
                override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {}
                override fun onVideoComplete() {}
                // When the player is destroyed the overlay closes itself, which removes the window
                // and allows a later displayView.
                override fun onVideoDestroy() {
                    dismissView()
                }

                override fun onFailed(errorType: Int, errorMsg: String?) {
                }
            })
        }
    }

    fun dismissView() {
        // No overlay can exist without an entity, because displayView requires one.
        if (animEntity == null) {
            return
        }
        // An exception from stopPlay or removeView is swallowed, and the resets below are then
        // skipped.
        try {
            vapView?.let {
                it.stopPlay()
            }
            wm?.let {
                batteryView?.let { bView ->
                    wm!!.removeView(batteryView)
                }
            }
            // Clearing wm and batteryView makes updateBattery ignore later broadcasts.
            isPlaying = false
            batteryView = null
            vapView = null
            wm = null
        } catch (e: Exception) {

        }
    }

    fun setEffect(vapAnimEntity: VapAnimEntity?) {
        if (vapAnimEntity == null) {
            return
        }
        //设置新动画时自动保存动画。
        this.animEntity = vapAnimEntity
        // Saved as JSON under the same key that initAnimData reads.
        SPUtils.getInstance().putString("use_charge_anim", Gson().toJson(this.animEntity))
    }

    fun updateBattery(context: Context, intent: Intent?) {
        //只有悬浮窗已显示时才更新电量
        if (intent == null) {
            return
        }
        // wm and batteryView are non-null only between displayView and dismissView.
        if (wm == null) {
            return
        }
        if (batteryView == null) {
            return
        }
        // If the "level" extra is missing, the value is -1, which setBattery treats as unknown.
        val level = intent.getIntExtra("level", -1)
        setBattery(context, level)
        GameCore.LOGGER.info("BatteryBroadcastReceiver --> 当前电量：$level")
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

        // Upper bounds are inclusive: 25 gives battery_25, 40 gives battery_50, and 76 gives
        // battery_100.
        if (level <= 25) {
            ivBattery?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.battery_25)
            )
        } else if (level <= 50) {
            ivBattery?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.battery_50)
            )
        } else if (level <= 75) {
            ivBattery?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.battery_75)
            )
        } else {
            ivBattery?.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.battery_100)
            )
        }
    }

    fun checkAnimEnabled(): Boolean {
        initAnimData()
        // A saved entity with enable false still disables display.
        return animEntity != null && animEntity!!.enable
    }

    private fun initAnimData() {
        if (animEntity != null) {
            return
        }
        val effectStr = SPUtils.getInstance().getString("use_charge_anim")
        if (TextUtils.isEmpty(effectStr)) {
            return
        }
        // Parsing runs only when nothing is cached and the stored string is non-empty; malformed
        // JSON makes Gson throw to the caller.
        animEntity = Gson().fromJson(effectStr, VapAnimEntity::class.java)
    }
}
