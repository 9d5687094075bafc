/*
 * Registers and unregisters one shared LockscreenBroadcastReceiver for screen on, screen off and
 * unlock events. Failures are logged rather than thrown.
 */
package com.belrozo.hybrid.flutter.core.receiver

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.belrozo.game.core.GameCore
import com.norrovex.starry_native.lockscreen.LockscreenBroadcastReceiver

/**
 * 文件描述：广播注册器

 */
class LockscreenRegistration {
    companion object {
        /**
         * Screen on and off broadcasts reach only receivers registered at runtime, not ones
         * declared in the manifest, so this filter has to be registered from code.
         */
        private val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT) // 解锁
        }
        private var receiver = LockscreenBroadcastReceiver()

        fun register(context: Context) {
            try {
                context.registerReceiver(receiver, intentFilter)
            } catch (e: Exception) {
                GameCore.LOGGER.error("注册锁屏广播异常")
            }
        }

        fun unregister(context: Context) {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                GameCore.LOGGER.error("取消注册锁屏广播异常")
            }
        }
    }
}
