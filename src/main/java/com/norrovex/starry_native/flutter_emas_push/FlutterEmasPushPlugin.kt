package com.norrovex.starry_native.flutter_emas_push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.SPUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.norrovex.starry_native.flutter_emas_push.services.InitPushServiceData
import com.norrovex.starry_native.flutter_emas_push.services.PushEventData
import com.norrovex.starry_native.flutter_emas_push.services.WindowServiceNew
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus

var g_channelID = "123456"
var g_channelName = "default"
var g_account = ""
var g_phone = ""

/**
 * Push side of the "starry_native" plugin: the "flutter_emas_push" channel of each attached engine,
 * push setup, and incoming notifications (to Dart and to the WindowServiceNew message popup).
 */
class FlutterEmasPushPlugin : MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    private lateinit var context: Context

    fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.getApplicationContext()
        channel = MethodChannel(binding.getBinaryMessenger(), "flutter_emas_push").also {
            it.setMethodCallHandler(this)
            channels.add(it)
        }
    }

    fun onDetachedFromEngine() {
        channel?.let {
            it.setMethodCallHandler(null)
            channels.remove(it)
        }
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initPushService" -> {
                val data = try {
                    Gson().fromJson(call.arguments as? String, InitPushServiceData::class.java)
                } catch (e: JsonSyntaxException) {
                    null
                }
                if (data == null) {
                    result.error("invalid_arguments", "initPushService needs the push settings as JSON", null)
                    return
                }
                // RendererService saves the settings for later starts and runs initPush.
                if (EventBus.getDefault().hasSubscriberForEvent(InitPushServiceData::class.java)) {
                    EventBus.getDefault().post(data)
                } else {
                    initPush(context, data)
                }
                result.success("success")
            }
            "setMagicStat" -> {
                val enabled = call.arguments as? Boolean ?: true
                WindowServiceNew.magicStat = enabled
                SPUtils.getInstance().putBoolean("magic_stat", enabled)
                result.success("success")
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        private val channels = CopyOnWriteArrayList<MethodChannel>()

        @JvmStatic
        fun initPush(context: Context, data: InitPushServiceData) {
            g_account = data.account
            g_phone = data.phone
            g_domain = data.domain
            env = data.env
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(
                    NotificationChannel(g_channelID, g_channelName, NotificationManager.IMPORTANCE_HIGH)
                )
            }
            startWindowService(context, null)
            GameCore.LOGGER.info("初始化推送：account = $g_account , env = $env")
        }

        /**
         * The summary carries a PushEventData as JSON; such a message is queued for the popup
         * (after its animation is fetched) and announced to WindowServiceNew.
         */
        @JvmStatic
        fun onNotification(title: String?, summary: String?) {
            GameCore.HANDLER.post {
                val args = mapOf("title" to title, "summary" to summary)
                channels.forEach { it.invokeMethod("onNotification", args) }
            }
            val data = try {
                Gson().fromJson(summary, PushEventData::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            if (data == null || data.view_id.isNullOrEmpty()) {
                return
            }
            val context: Context = GameCore.GLOBAL.obtainApplication()
            GameCore.EXECUTOR.execute {
                try {
                    if (!utils.checkFile(context, utils.getVapFile(context, data.view_id), data.md5)) {
                        utils.downloadVapFile(context, data)
                    }
                } catch (e: Exception) {
                    GameCore.LOGGER.error("推送动画下载失败：${e.message}")
                    return@execute
                }
                GameCore.HANDLER.post {
                    WindowServiceNew.magicMessages.messages.addLast(data)
                    startWindowService(context, Constants.NEW_MAGIC_ACTION)
                    EventBus.getDefault().post(data)
                }
            }
        }

        private fun startWindowService(context: Context, action: String?) {
            val intent = Intent(context, WindowServiceNew::class.java)
            action?.let { intent.putExtra(Constants.INTENT_EXTRA_ACTION, it) }
            try {
                context.startService(intent)
            } catch (e: IllegalStateException) {
                // Not allowed while the app is in the background; the running service still gets
                // the event.
                GameCore.LOGGER.warn("消息弹窗服务启动失败：${e.message}")
            }
        }
    }
}
