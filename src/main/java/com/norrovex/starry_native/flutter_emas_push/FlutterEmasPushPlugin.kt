/*
 * Bridges Dart and native push handling through a shared list of MethodChannels, one per attached
 * engine. Dart calls either post parsed settings onto the EventBus or set the popup flag. The
 * static companion methods are the native entry points. initPush fills the top-level account,
 * phone, domain and env values that downloadVapFile later reads, so it has to run before a
 * notification can fetch a video. onNotification sends every notification to all engines, but only
 * a summary that parses to a PushEventData with a view_id starts WindowServiceNew, downloads the
 * video on the executor, and then queues the event on the handler.
 */
package com.norrovex.starry_native.flutter_emas_push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.SPUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.norrovex.starry_native.flutter_emas_push.services.InitPushServiceData
import com.norrovex.starry_native.flutter_emas_push.services.PushEventData
import com.norrovex.starry_native.flutter_emas_push.services.WindowServiceNew
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus

/**
 * These are top-level mutable values shared across the package. initPush overwrites account and
 * phone, and the channel ID and name become the notification channel created on API 26 and later.
 */
var g_channelID = "123456"
var g_channelName = "default"
var g_account = ""
var g_phone = ""

/**
 * Push side of StarryNativePlugin: Dart's push settings (to RendererService) and popup switch on the
 * "flutter_emas_push" channel of every attached engine; incoming notifications go to Dart there, and
 * those whose summary holds a PushEventData to the WindowServiceNew message popup.
 */
class FlutterEmasPushPlugin : MethodChannel.MethodCallHandler {
    /**
     * Holds only this instance's engine channel, so detaching removes exactly the channel that
     * attaching added to the shared list.
     */
    private var channel: MethodChannel? = null

    fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Adding the channel to the companion list is what lets the static onNotification reach
        // this engine.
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
                // A non-String argument becomes null through the safe cast, and Gson returns null
                // for null input. Malformed JSON is caught, so all three cases answer bad_argument
                // and post nothing.
                val data = try {
                    Gson().fromJson(call.arguments as? String, InitPushServiceData::class.java)
                } catch (e: JsonParseException) {
                    null
                } ?: return result.error("bad_argument", "initPushService needs InitPushServiceData JSON", null)
                // RendererService saves the settings and runs initPush.
                EventBus.getDefault().post(data)
                result.success("success")
            }
            "setMagicStat" -> {
                // Only a Boolean is accepted. The in-memory flag and the persisted magic_stat key
                // are set together so they stay in step.
                val stat = call.arguments as? Boolean
                    ?: return result.error("bad_argument", "setMagicStat needs a Boolean", null)
                WindowServiceNew.magicStat = stat
                SPUtils.getInstance().putBoolean("magic_stat", stat)
                result.success("success")
            }
            else -> result.notImplemented()
        }
    }

    companion object {
        /**
         * A CopyOnWriteArrayList lets forEach iterate a snapshot while engines attach or detach.
         */
        private val channels = CopyOnWriteArrayList<MethodChannel>()

        @JvmStatic
        fun initPush(context: Context, data: InitPushServiceData) {
            g_account = data.account
            g_phone = data.phone
            g_domain = data.domain
            env = data.env
            // Notification channels exist only from API 26. Creating one with an ID that already
            // exists adds no duplicate, so repeated initPush calls are fine.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(g_channelID, g_channelName, NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            GameCore.LOGGER.info("初始化推送：account = $g_account , env = $env")
        }

        @JvmStatic
        fun onNotification(title: String?, summary: String?) {
            // Broadcasts to every engine through GameCore.HANDLER. The map carries title and
            // summary unchanged, nulls included.
            GameCore.HANDLER.post {
                channels.forEach { it.invokeMethod("onNotification", mapOf("title" to title, "summary" to summary)) }
            }
            // Every summary is tried as JSON. A null summary yields null data, and plain text
            // throws JsonParseException, which also yields null.
            val data = try {
                Gson().fromJson(summary, PushEventData::class.java)
            } catch (e: JsonParseException) {
                null
            }
            // A plain-text summary goes to Dart only.
            if (data?.view_id == null) {
                return
            }
            val context: Context = GameCore.GLOBAL.obtainApplication()
            // The service is started before the download and without waiting for it.
            context.startService(
                Intent(context, WindowServiceNew::class.java)
                    .putExtra(Constants.INTENT_EXTRA_ACTION, Constants.NEW_MAGIC_ACTION)
            )
            // The blocking download runs on GameCore.EXECUTOR. Because IOExceptions are swallowed
            // inside it, the event is always appended to magicMessages and posted on
            // GameCore.HANDLER afterwards, whether or not the download succeeded.
            GameCore.EXECUTOR.execute {
                utils.downloadVapFile(context, data)
                GameCore.HANDLER.post {
                    WindowServiceNew.magicMessages.messages.addLast(data)
                    EventBus.getDefault().post(data)
                }
            }
        }
    }
}
