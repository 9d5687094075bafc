/*
 * Registers and unregisters one shared HeadsetBroadcastReceiverJava for wired headset plugging and
 * for Bluetooth headset and link events. Failures are logged rather than thrown.
 */
package com.belrozo.hybrid.flutter.core.receiver

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.belrozo.game.core.GameCore
import com.norrovex.starry_native.headset.HeadsetBroadcastReceiverJava

/**
 * 文件描述：广播注册器

 */
class HeadsetRegistration {
    companion object {
        private val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
            // These are Bluetooth headset profile changes. The two ACL actions below report the
            // low-level link to any Bluetooth device connecting or dropping.
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        }
        /**
         * Register and unregister share this one instance, because unregistering needs the same
         * object.
         */
        private var receiver = HeadsetBroadcastReceiverJava()

        fun register(context: Context) {
            try {
                context.registerReceiver(receiver, intentFilter)
            } catch (e: Exception) {
                GameCore.LOGGER.error("注册耳机广播异常")
            }
        }

        fun unregister(context: Context) {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                GameCore.LOGGER.error("取消注册耳机广播异常")
            }
        }
    }
}
