/*
 * Registers and unregisters one shared BatteryBroadcastReceiver for battery level and charger
 * connection broadcasts. Any exception is caught and logged instead of being thrown.
 */
package com.belrozo.hybrid.flutter.core.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.belrozo.game.core.GameCore
import com.norrovex.starry_native.battery.BatteryBroadcastReceiver

/**
 * 文件描述：广播注册器

 */
class BatteryRegistration {
    companion object {
        private val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_BATTERY_LOW)
            addAction(Intent.ACTION_BATTERY_OKAY)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        /**
         * The same instance must be handed to unregister as was handed to register, so one
         * receiver is kept in the companion.
         */
        private var receiver = BatteryBroadcastReceiver()

        fun register(context: Context) {
            try {
                context.registerReceiver(receiver, intentFilter)
            } catch (e: Exception) {
                GameCore.LOGGER.error("注册电量广播异常")
            }
        }

        fun unregister(context: Context) {
            try {
                // Android throws if this receiver was never registered, and that case is only
                // logged here.
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                GameCore.LOGGER.error("取消注册电量广播异常")
            }
        }
    }
}
