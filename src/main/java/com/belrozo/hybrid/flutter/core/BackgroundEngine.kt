/*
 * Runs a headless Flutter engine from the "backgroundMain" Dart entry point and links it to the
 * native widget and lockscreen code. initEngine builds the engine once. It opens a method channel
 * that takes widget rendering calls from Dart, a message channel whose bridge calls are either
 * answered here or passed on to EngineBridge, and a method channel that carries replies back to
 * Dart. EventBus template events are turned into JSON and sent to Dart over the widget renderer
 * channel. The channel fields are set only inside initEngine, so the invoke helpers and event
 * handlers need initEngine to have run first.
 */
package com.belrozo.hybrid.flutter.core

import android.annotation.SuppressLint
import android.content.Context

import com.belrozo.game.core.GameCore
import com.belrozo.game.engine.model.BridgeCallTask
import com.belrozo.hybrid.flutter.core.StaticObj.BRIDGE_MESSAGE
import com.belrozo.hybrid.flutter.core.StaticObj.BRIDGE_MESSAGE_CHANNEL
import com.belrozo.hybrid.flutter.core.StaticObj.BRIDGE_METHOD_CHANNEL
import com.belrozo.hybrid.flutter.core.StaticObj.WIDGET_RENDERER_CHANNEL
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.entity.UpdateViewData
import com.lansabex.xxzj.appwidget.entity.WidgetCustomEntity
import com.lansabex.xxzj.appwidget.renderer.AppWidgetRenderer
import com.norrovex.starry_native.lockscreen.LockscreenManager
import com.norrovex.starry_native.lockscreen.UpdateLockTemplateView
import com.xmxl.android.engine.EngineBridge

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 后台引擎。
 */
class BackgroundEngine {
    /**
     * All state lives in the companion, so there is at most one background engine per process, and
     * every member is reached through the class rather than an instance.
     */
    companion object {

        /**
         * This is resolved on first use, so the app bundle path is looked up when initEngine first
         * starts the engine, not when the class loads.
         */
        private val dartEntrypoint by lazy {
            DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                "backgroundMain"
            )
        }

        /**
         * A non-null engine also serves as the "already initialised" flag. Nothing here sets it
         * back to null, so later initEngine calls do nothing.
         */
        @SuppressLint("StaticFieldLeak")
        private var engine: FlutterEngine? = null
        private var bridgeMessageChannel: BasicMessageChannel<Any>? = null
        /**
         * This carries callback replies back to Dart. It is lateinit, so invoking it before
         * initEngine throws UninitializedPropertyAccessException.
         */
        private lateinit var bridgeMethodChannel: MethodChannel
        /**
         * The same channel receives methodHandler calls from Dart and sends the UpdateTemplateView
         * and UpdateLockTemplateView events to Dart.
         */
        private lateinit var appWidgetMethodChannel: MethodChannel


        fun initEngine(context: Context) {
            if (engine == null) {
                // EventBus throws if the same subscriber is registered twice, so registration sits
                // inside the null check and happens once.
                EventBus.getDefault().register(this)
                // The null argument passes no extra Dart VM arguments, and true asks the engine to
                // register the app's generated plugins automatically.
                engine = FlutterEngine(context, null, true)
                engine!!.dartExecutor.executeDartEntrypoint(dartEntrypoint)

                bridgeMethodChannel =
                    MethodChannel(engine!!.dartExecutor.binaryMessenger, BRIDGE_METHOD_CHANNEL)

                appWidgetMethodChannel =
                    MethodChannel(engine!!.dartExecutor.binaryMessenger, WIDGET_RENDERER_CHANNEL)
                // The closure keeps the Context from the first initEngine call for all later
                // widget rendering calls.
                appWidgetMethodChannel.setMethodCallHandler { call, result ->
                    methodHandler(context, call, result)
                }

                // This channel uses the DartExecutor itself as its messenger. StandardMessageCodec
                // lets Dart send plain strings, which is the form the handler expects.
                bridgeMessageChannel = BasicMessageChannel<Any>(
                    engine!!.dartExecutor,
                    BRIDGE_MESSAGE_CHANNEL, StandardMessageCodec.INSTANCE
                )

                // Bridge calls named in BRIDGE_MESSAGE stop here. Everything else goes to
                // EngineBridge, and a message that is not a String arrives there as null. The reply
                // is empty either way; answers come through MethodCaller.
                bridgeMessageChannel!!.setMessageHandler { message, reply ->
                    if (isHandledAppWidgetMessage(message)) return@setMessageHandler reply.reply(null)

                    EngineBridge.gameCallNative(message as? String)
                    reply.reply(null)
                }
            }
        }

        /** Returns true when the message is a bridge call answered by this engine itself. */
        private fun isHandledAppWidgetMessage(message: Any?): Boolean {
            // With a null message this returns false, so the handler below forwards null to
            // EngineBridge.
            if (message == null) {
                return false
            }
            // Any failure here returns false, and the message then falls through to EngineBridge.
            // Failures include a message that is not a String, JSON that does not parse, or an
            // empty nativeCallbackMethod array.
            try {
                val bridgeCallMessage =
                    Gson().fromJson(message as String, BridgeCallTask::class.java)
                // Example:
                // {"callNativeMethod":"getAppWidgetBindingData","nativeCallbackMethod":["cb"]}
                // sends "cb#" plus the entity JSON through MethodCaller and returns true.
                val callMethodName = bridgeCallMessage.callNativeMethod
                if (!BRIDGE_MESSAGE.contains(callMethodName)) {
                    return false
                }
                val callback = bridgeCallMessage.nativeCallbackMethod
                val callbackMethodName = callback[0]
                // Only this name gets a reply here. The other names in BRIDGE_MESSAGE return true
                // without anything being sent, so EngineBridge never sees them.
                if (callMethodName == "getAppWidgetBindingData") {
                    val appWidgetEntity = AppWidgetMgr.getInstance().appWidgetEntity
                    invokeBridgeMessenger(callbackMethodName, Gson().toJson(appWidgetEntity))
                }
            } catch (e: Exception) {
                return false
            }
            return true
        }

        private fun methodHandler(
            context: Context,
            call: MethodCall,
            result: MethodChannel.Result
        ) {
            // Unknown method names are answered as not implemented.
            when (call.method) {
                "updateBitmap" -> {
                    // StandardMessageCodec decodes Dart ints as Integer or Long depending on size,
                    // so each value is read as Number. A missing argument makes the cast throw.
                    val uniqueId: Long = (call.argument<Any>("uniqueId") as Number).toLong()
                    val bitmapName = call.argument<Any>("wid") as String
                    val width = (call.argument<Any>("width") as Number).toInt()
                    val height = (call.argument<Any>("height") as Number).toInt()
                    val bindId = AppWidgetMgr.getInstance().findBindId(uniqueId)
                    // findBindId returns -1 when no widget is bound to the uniqueId. In that case
                    // nothing is stored, but the call still gets success.
                    if (bindId != -1) {
                        AppWidgetMgr.getInstance()
                            .setViewData(bindId, bitmapName, uniqueId, width, height)
                        GameCore.LOGGER.debug(
                            "后台引擎更新位图：uniqueId=$uniqueId , bindId=$bindId"
                        )
                    }
                }
                "updateView" -> {
                    val params = call.argument<String>("params") ?: return
                    val entity = Gson().fromJson(
                        params, WidgetCustomEntity::class.java
                    ) ?: return
                    // The length sent must equal the stored view data's length before rendering. A
                    // mismatch, or no view data for the bindId, only logs an error and the call
                    // still gets success.
                    val length = (call.argument<Any>("length") as Number).toInt()
                    val forceUpdate = call.argument<Boolean>("forceUpdate")
                    val bindId = AppWidgetMgr.getInstance().findBindId(entity.uniqueId)
                    val viewData = AppWidgetMgr.getInstance().getViewData(bindId)
                    if (viewData != null && viewData.length == length) {
                        AppWidgetRenderer.getInstance()
                            .backgroundRenderer(context, viewData.bitmap, params, forceUpdate)
                        GameCore.LOGGER.debug(
                            "后台服务更新：uniqueId=${entity.uniqueId} , bindId=$bindId"
                        )
                    } else {
                        GameCore.LOGGER.error(
                            "后台服务更新失败，无此 ID 组件：uniqueId=${entity.uniqueId} , bindId=$bindId"
                        )
                    }
                }
                "flushLockscreenBitmap" -> {
                    val widgetsSrc = call.argument<String?>("widgetsSrc")
                    val bgSrc = call.argument<String?>("bgSrc")
                    LockscreenManager.getInstance().flushBitmap(widgetsSrc, bgSrc)
                }
                else -> return result.notImplemented()
            }
            // Every handled branch ends here with a null success. Only unknown methods get
            // notImplemented.
            result.success(null)
        }


        /**
         * The callback name and payload travel as one string joined by '#', for example
         * "cb#{...}".
         */
        private fun invokeBridgeMessenger(callbackMethod: String, response: String) {
            val callback = "$callbackMethod#$response"
            bridgeMethodChannel.invokeMethod("MethodCaller", callback)
        }

        private fun invokeBridgeMethod(method: String, params: Any?) {
            bridgeMethodChannel.invokeMethod(method, params)
        }

        private fun invokeAppWidgetMethod(callMethod: String, params: String) {
            appWidgetMethodChannel.invokeMethod(callMethod, params)
        }

        /**
         * ThreadMode.MAIN keeps the channel invocation on the Android main thread. A handle and
         * length of -1 tell Dart that no view data exists for the bindId.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onUpdateTemplateView(event: UpdateViewData) {
            val viewData = AppWidgetMgr.getInstance().getViewData(event.bindId)
            if (viewData == null) {
                event.handle = -1
                event.length = -1
            } else {
                event.handle = viewData.handle
                event.length = viewData.length
            }
            // The event is serialised only after handle and length are filled in, so Dart receives
            // the values from AppWidgetMgr.
            val params = Gson().toJson(event)
            invokeAppWidgetMethod("UpdateTemplateView", params)
            GameCore.LOGGER.debug(
                "通知后台服务刷新模板：uniqueId=${event.uniqueId} , bindId=${event.bindId}"
            )
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onUpdateLockTemplateView(event: UpdateLockTemplateView) {
            // The whole event is serialised as it arrives, with no lookup in AppWidgetMgr.
            val params = Gson().toJson(event)
            invokeAppWidgetMethod("UpdateLockTemplateView", params)
            GameCore.LOGGER.debug(
                "通知后台服务刷新锁屏模板：uniqueId=${event.uniqueId} , point=${event.point} , len=${event.length}"
            )
        }
    }
}
