package com.norrovex.starry_native.flutter_emas_push

import android.content.Context
import android.content.Intent
import com.belrozo.game.core.GameCore
import com.norrovex.starry_native.flutter_emas_push.services.InitPushServiceData
import com.norrovex.starry_native.flutter_emas_push.services.WindowServiceNew
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CopyOnWriteArrayList

var g_channelID = "123456"
var g_channelName = "default"
var g_account = ""
var g_phone = ""

/**
 * Push side of StarryNativePlugin: incoming notifications go to Dart on the "flutter_emas_push"
 * channel of every attached engine and start the message popup service.
 */
class FlutterEmasPushPlugin {
    private var channel: MethodChannel? = null

    fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.getBinaryMessenger(), "flutter_emas_push").also { channels.add(it) }
    }

    fun onDetachedFromEngine() {
        channel?.let { channels.remove(it) }
        channel = null
    }

    companion object {
        private val channels = CopyOnWriteArrayList<MethodChannel>()

        @JvmStatic
        fun initPush(context: Context, data: InitPushServiceData) {
            g_account = data.account
            g_phone = data.phone
            g_domain = data.domain
            env = data.env
            GameCore.LOGGER.info("初始化推送：account = $g_account , env = $env")
        }

        @JvmStatic
        fun onNotification(title: String?, summary: String?) {
            GameCore.HANDLER.post {
                channels.forEach { it.invokeMethod("onNotification", mapOf("title" to title, "summary" to summary)) }
            }
            val context: Context = GameCore.GLOBAL.obtainApplication()
            context.startService(
                Intent(context, WindowServiceNew::class.java)
                    .putExtra(Constants.INTENT_EXTRA_ACTION, Constants.NEW_MAGIC_ACTION)
            )
        }
    }
}
