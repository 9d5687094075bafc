/*
 * Reacts to power and battery broadcasts. Plugging in while the screen is locked starts the
 * full-screen charging activity if the animation is enabled, first dismissing any overlay that is
 * already playing. Plugging in while unlocked shows the overlay through BatteryEffectManager
 * instead. Battery level changes go to both BatteryEffectManager and BatteryInteractionHandler,
 * and unplugging is only logged.
 */
package com.norrovex.starry_native.battery

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.belrozo.game.core.GameCore
import com.norrovex.starry_native.live2d.interact.BatteryInteractionHandler

class BatteryBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            return
        }

        when (intent.action) {

            Intent.ACTION_POWER_CONNECTED -> {
                val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                GameCore.LOGGER.info("BatteryBroadcastReceiver --> 插上电源，检查是否锁屏：${keyguardManager.isKeyguardLocked}")

                if (keyguardManager.isKeyguardLocked) {
                    if (BatteryEffectManager.getInstance().checkAnimEnabled()) {

                        if (BatteryEffectManager.getInstance().isPlaying) {
                            BatteryEffectManager.getInstance().dismissView()
                        }

                        val activityIntent = Intent(context, BatteryEffectActivity::class.java).apply {
                            // Needed because the context of a receiver is not an activity.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context.startActivity(activityIntent)
                    }
                } else {
                    BatteryEffectManager.getInstance().displayView(context)
                }
            }

            Intent.ACTION_POWER_DISCONNECTED -> {
                GameCore.LOGGER.info("BatteryBroadcastReceiver --> 拔出电源")
            }

            // The system delivers this sticky broadcast only to receivers registered at runtime,
            // not to receivers declared in the manifest.
            Intent.ACTION_BATTERY_CHANGED -> {
                GameCore.LOGGER.info("BatteryBroadcastReceiver --> 电量改变")

                BatteryEffectManager.getInstance().updateBattery(context, intent)

                BatteryInteractionHandler.handleInteraction(context, intent)
            }
        }
    }
}
