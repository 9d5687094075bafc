/*
 * Hosts the Flutter UI on a FlutterEngine held in the companion object and connects it to native
 * game, home-screen widget and live-wallpaper code. onCreate prepares the engine and its three
 * channels before super.onCreate, so provideFlutterEngine can give the embedding an engine.
 * Messages from Dart on the bridge message channel are either answered from widget state here or
 * forwarded to EngineBridge, while widget-renderer calls are dispatched in methodHandler. Launch
 * intents and URL-scheme data are parsed into companion fields, which Dart reads back through the
 * bridge. Lifecycle callbacks and EventBus subscriptions push focus, back and binding events to
 * Dart.
 */
package com.lansabex.flutter.android

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.belrozo.game.core.GameCore
import com.belrozo.game.engine.model.BridgeCallTask
import com.belrozo.hybrid.flutter.core.StaticObj
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.RendererTask
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.INTENT_FEATURE_TYPE
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.INTENT_MAGIC_TYPE
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.INTENT_WIDGET_TYPE
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.appwidget.entity.IntentParams
import com.lansabex.xxzj.appwidget.entity.UpdateViewData
import com.lansabex.xxzj.appwidget.entity.WidgetCustomEntity
import com.lansabex.xxzj.appwidget.event.AppWidgetBindingEvent
import com.lansabex.xxzj.appwidget.renderer.AppWidgetRenderer
import com.lansabex.xxzj.utils.Utils
import com.nq.glwallpaperservice.GlWallPaperService
import com.norrovex.starry_native.event.AppInnerEvent
import com.xmxl.android.engine.EngineBridge
import io.flutter.FlutterInjector
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class MainActivity : FlutterActivity() {
    /**
     * Bound to the looper of the thread that constructs the activity (the main thread). It only
     * carries the delayed focus message from onPostResume and is cleared in onPause.
     */
    private val handler = Handler(Looper.myLooper()!!)

    /**
     * Order matters here. initEngine must run before super.onCreate because the embedding asks
     * provideFlutterEngine for its engine during super.onCreate. The two parse calls also use
     * appWidgetMethodChannel, a lateinit that initChannels sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // engine
        initEngine()
        // parse app widget params from intent
        parseIntentParams(intent)
        parseUrlSchemeParams(intent)
        super.onCreate(savedInstanceState)
        // mGlWallPaperService is null until this line, and methodHandler reaches it only through
        // safe calls.
        mGlWallPaperService = GlWallPaperService()
        // Registration enables onAppWidgetBindEvent and onCallAppInnerEvent; onDestroy undoes it.
        EventBus.getDefault().register(this)
        StatusBarCompat.translucentStatusBar(this, true)
        // 检查保活service
        StaticObj.checkAliveService(applicationContext)
    }

    /**
     * Either reuses the companion engine, whose lifetime spans activity instances, or starts a new
     * one at the Dart entry point "foregroundMain".
     */
    private fun initEngine() {
        // destroyEngine may set engine to null, which is what lets this method fall through to
        // building a fresh engine.
        destroyEngine()
        // A reused engine keeps its channels; their handlers are set again for this activity.
        if (engine != null) return initChannels()
        // instantiate a FlutterEngine
        val dartEntrypointTag = "foregroundMain"
        val dartEntrypoint = DartExecutor.DartEntrypoint(
            FlutterInjector.instance().flutterLoader().findAppBundlePath(), dartEntrypointTag
        )
        // The engine comes from the group that StaticObj holds; the !! throws if that group is
        // null.
        engine = StaticObj.getEngineGroup(context)!!.createAndRunEngine(this, dartEntrypoint)
        // cache engine
        FlutterEngineCache.getInstance().put(FOREGROUND_ENGINE, engine)

        // init channels
        initChannels()
    }

    /**
     * init method messages
     */
    private fun initChannels() {
        // native -> game
        bridgeMethodChannel = MethodChannel(engine!!.dartExecutor.binaryMessenger, "BRIDGE_METHOD_CHANNEL")
        // 挂件渲染通道
        appWidgetMethodChannel =
            MethodChannel(engine!!.dartExecutor.binaryMessenger, "WIDGET_RENDERER_CHANNEL").apply {
                // this@MainActivity is the Context that methodHandler passes on to the widget and
                // renderer calls.
                setMethodCallHandler { call, result -> methodHandler(this@MainActivity, call, result) }
            }
        // game -> native
        bridgeMessageChannel = BasicMessageChannel(
            engine!!.dartExecutor,
            "BRIDGE_MESSAGE_CHANNEL",
            StandardMessageCodec.INSTANCE
        ).apply {
            // The reply is empty; answers come later through MethodCaller. A message returns here
            // when the widget layer has taken it, so it is not passed on to EngineBridge.
            setMessageHandler { message, reply ->
                // 挂件相关直接拦截
                if (isHandledAppWidgetMessage(message)) return@setMessageHandler reply.reply(null)
                // A non-String message fails the cast inside isHandledAppWidgetMessage, which then
                // returns false. Such a message arrives here, and as? passes null to EngineBridge.
                EngineBridge.gameCallNative(message as? String)
                reply.reply(null)
            }
        }
    }

    private var mGlWallPaperService: GlWallPaperService? = null
    /**
     * Branches that return early for a missing argument give no reply on result.
     */
    private fun methodHandler(context: Context, call: MethodCall, result: MethodChannel.Result) {
        // Dispatches calls from Dart on WIDGET_RENDERER_CHANNEL; any unknown method name gets
        // notImplemented.
        when (call.method) {
            "saveTemplate" -> {
                val params = call.argument<String>("params") ?: return
                // A JSON "null" or empty params string gives null and ends the call here.
                val widgetEntity = Gson().fromJson(params, WidgetCustomEntity::class.java) ?: return
                val bindId = call.argument<Int>("bindId")
                // There are two cases. A missing bindId or -1 means the template is matched to an
                // already bound widget by uniqueId. Any other value is used directly as the bindId
                // for saving and binding.
                if (bindId == null || bindId == -1) {
                    // 未带 bindId：按 uniqueId 查找已绑定的挂件
                    val existedBindId =
                        AppWidgetMgr.getInstance().findBindId(widgetEntity.uniqueId)
                    // When findBindId gives -1, the template is only saved through the renderer
                    // and no update event is posted.
                    if (existedBindId == -1) {
                        AppWidgetRenderer.getInstance().saveTemplate(context, widgetEntity)
                    } else {
                        // 已绑定：发送更新数据
                        AppWidgetData(
                            existedBindId,
                            widgetEntity.size,
                            widgetEntity.type,
                            widgetEntity.wid,
                            widgetEntity.uniqueId,
                            widgetEntity.refresh ?: 36000,
                        ).also {
                            // While this activity is registered, this AppWidgetData reaches
                            // onAppWidgetBindEvent. That method posts an UpdateViewData and
                            // notifies Dart through appWidgetBindShortcut. A missing refresh falls
                            // back to 36000.
                            EventBus.getDefault().post(it)
                        }
                        GameCore.LOGGER.info("更新模板 bindId = $existedBindId")
                    }
                } else {
                    // 从桌面托出来一个空组件，发送绑定事件
                    // 1. 保存配置
                    AppWidgetMgr.getInstance().saveAppWidgetData(
                        context,
                        AppWidgetData(
                            bindId,
                            widgetEntity.size,
                            widgetEntity.type,
                            widgetEntity.wid,
                            widgetEntity.uniqueId,
                            widgetEntity.refresh ?: 36000,
                        )
                    )
                    // 2. 发送绑定事件
                    EventBus.getDefault().post(AppWidgetBindingEvent(bindId, widgetEntity.uniqueId))
                    // 3. 更新相应的组件
                    AppWidgetData(
                        bindId,
                        widgetEntity.size,
                        widgetEntity.type,
                        widgetEntity.wid,
                        widgetEntity.uniqueId,
                        widgetEntity.refresh ?: 36000,
                    ).also {
                        // Same path through onAppWidgetBindEvent, so UpdateViewData for this
                        // bindId is posted both there and by the next statement.
                        EventBus.getDefault().post(it)
                    }
                    // Uses the same trailing values, -1L and -1, that onAppWidgetBindEvent passes.
                    EventBus.getDefault()
                        .post(UpdateViewData(bindId, widgetEntity.wid, widgetEntity.uniqueId, -1L, -1))
                    GameCore.LOGGER.info("从桌面托出来一个空组件，发送绑定事件 bindId = $bindId")
                }
                // 通知更新bitmap
                RendererTask.StartTask(context, RendererTask.setTime(1, 0))
                result.success(null)
            }
            "updateTemplateByType" -> {
                // A missing "type" skips the task reset but still replies with success.
                call.argument<String>("type")?.let {
                    // 通知更新bitmap
                    RendererTask.resetTaskByType(context, RendererTask.setTime(1, 0), it)
                }
                result.success(null)
            }
            "getWallpaperConfig" -> {
                // A static call, so it does not depend on mGlWallPaperService having been created.
                result.success(GlWallPaperService.GetCurrentWallpaperConfig(this))
            }
            "startWallpaper" -> {
                val config = call.argument<String>("config") ?: return
                // If the service has not been created yet, the safe call skips Start, and the
                // reply below is still "success".
                mGlWallPaperService?.Start(this, config)
                result.success("success")
            }
            "stopWallpaper" -> {
                mGlWallPaperService?.Stop(this)
                result.success("success")
            }
            "updateWallpaperLive2dData" -> {
                val customData = call.argument<String>("customData") ?: return
                // Live2D data is always written under the fixed key "pet".
                GlWallPaperService.UpdateLive2dData("pet", customData)
                result.success("success")
            }
            "startStaticWallpaper" -> {
                val config = call.argument<String>("path") ?: return
                mGlWallPaperService?.StartStatic(this, config)
                result.success("success")
            }
            "updateLive2DWallpaper" -> {
                // "path" holds the new background and "key" the one it replaces; UpdateBitmap
                // takes them in the order (old, new).
                val newBg = call.argument<String>("path") ?: return
                val oldBg = call.argument<String>("key") ?: return
                GlWallPaperService.UpdateBitmap(oldBg, newBg)
                result.success("success")
            }
            "stopStaticWallpaper" -> {
                mGlWallPaperService?.StopStatic(this)
                result.success("success")
            }
            else -> result.notImplemented()
        }
    }


    /**
     * These members are static, so the engine, channels, stored params and counters outlive any
     * one activity and are shared by every instance.
     */
    companion object {
        /**
         * Any use of these lateinit channels before the first initChannels, such as an early
         * nativeCallGame, throws UninitializedPropertyAccessException.
         */
        lateinit var bridgeMessageChannel: BasicMessageChannel<Any>

        // native -> game
        lateinit var bridgeMethodChannel: MethodChannel

        lateinit var appWidgetMethodChannel: MethodChannel

        /**
         * Filled by parseIntentParams and parseUrlSchemeParams and read back by Dart through the
         * getIntentParams and getUrlSchemeParams bridge messages.
         */
        private var intentParams: String? = null
        private var urlSchemeParams: String? = null

        /**
         * This is also what provideFlutterEngine returns. It is null only before the first
         * creation or after destroyEngine releases it.
         */
        var engine: FlutterEngine? = null
        /**
         * Set to "resume" in onPostResume and to "pause" in onPause, and exposed to Java through
         * getActivityState.
         */
        var activityStat: String = "resume"
        /**
         * Counts calls to destroyEngine that found an engine since the last release; see
         * destroyEngine.
         */
        var destroyCount = 0
        /**
         * Matched against Build.MODEL; on these models destroyEngine releases the engine on every
         * call that finds one.
         */
        val destroyPhoneList = arrayListOf(
            "MI CC 9 Meitu Edition",
        )

        @JvmStatic
        fun nativeCallGame(callbackMethod: String?, response: String?) {
            // For example, callbackMethod "onPay" with a null response gives "onPay#null", because
            // string templates print null as "null".
            val msg = "${callbackMethod}#${response}"
            // These two callbacks reach Dart under their own method names with the bare response.
            // Every other callback is wrapped into the MethodCaller string.
            if (callbackMethod == "showADSplashViewCallback" || callbackMethod == "showADSplashViewLogCallback") {
                bridgeMethodChannel.invokeMethod(callbackMethod, response)
            } else {
                bridgeMethodChannel.invokeMethod("MethodCaller", msg)
            }
        }

        @JvmStatic
        fun getActivityState(): String {
            return activityStat
        }

        /**
         * The key under which the engine is cached in FlutterEngineCache. It is a var, and
         * destroyEngine removes the entry by its current value.
         */
        var FOREGROUND_ENGINE = "foreground_engine"
    }

    /**
     * Uses the same "callback#response" encoding as the general branch of nativeCallGame and
     * answers intercepted bridge messages.
     */
    private fun invokeBridgeMessenger(callbackMethod: String?, response: String?) {
        val msg = "${callbackMethod}#${response}"
        bridgeMethodChannel.invokeMethod("MethodCaller", msg)
    }

    private fun invokeBridgeMethod(method: String, params: Any?) {
        bridgeMethodChannel.invokeMethod(method, params)
    }

    private fun invokeAppWidgetMethod(callMethod: String, params: String?) {
        appWidgetMethodChannel.invokeMethod(callMethod, params)
    }

    /**
     * Returns true when the message was consumed here, which stops initChannels from forwarding it
     * to EngineBridge.
     */
    private fun isHandledAppWidgetMessage(message: Any?): Boolean {
        if (message == null) return false
        try {
            // A non-String message fails the cast and malformed JSON fails parsing; the catch
            // below turns either case into false.
            val callTask = Gson().fromJson(message as String, BridgeCallTask::class.java)
            val methodName = callTask.callNativeMethod
            // Only method names listed in StaticObj.BRIDGE_MESSAGE are handled here; all others go
            // on to EngineBridge.
            if (StaticObj.BRIDGE_MESSAGE.contains(methodName).not()) return false
            // An empty callback list throws here, which also gives false and forwards the message.
            val callback = callTask.nativeCallbackMethod[0]

            // These local functions capture callback, so each reply goes to the callback named in
            // the incoming message.
            fun getUrlSchemeParams() {
                invokeBridgeMessenger(callback, urlSchemeParams)
                GameCore.LOGGER.debug("获取主活动 scheme = $urlSchemeParams")
            }

            fun getIntentParams() {
                invokeBridgeMessenger(callback, intentParams)
                GameCore.LOGGER.debug("获取主活动 intent = $intentParams")
            }

            fun getAppWidgetBindingData() {
                invokeBridgeMessenger(
                    callback,
                    Gson().toJson(AppWidgetMgr.getInstance().appWidgetEntity)
                )
            }

            // A listed name that matches none of these branches still returns true, so it is
            // consumed with neither a reply nor forwarding.
            when (methodName) {
                "getUrlSchemeParams" -> getUrlSchemeParams()
                "getIntentParams" -> getIntentParams()
                "getAppWidgetBindingData" -> getAppWidgetBindingData()
                "playPIPVideo" -> {
                    // playPIPVideo sends no reply to the callback.
                    Utils.playPIPActivity(GameCore.GLOBAL.obtainActivity())
                }
                else -> {
                }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }


    private fun parseIntentParams(intent: Intent?) {
        intent ?: return
        // Assigned before the null check, so an intent without this extra clears any params kept
        // from an earlier intent.
        intentParams = intent.getStringExtra("intent_key_aw_params")
        intentParams ?: return
        // A missing type extra defaults to INTENT_WIDGET_TYPE. Values that match none of the three
        // branches are only logged.
        when (intent.getIntExtra("intent_type_params", INTENT_WIDGET_TYPE)) {
            INTENT_WIDGET_TYPE -> {
                // The clicked widget's bindId is read from the JSON and passed to the renderer
                // task with reset set.
                val awParams = Gson().fromJson(intentParams, IntentParams::class.java)
                invokeAppWidgetMethod("openViewByIntent", intentParams)
                // 通知更新挂件
                RendererTask.StartTask(
                    this,
                    RendererTask.setTime(seconds = 1),
                    clickBindId = awParams.bindId,
                    reset = true
                )
            }
            INTENT_MAGIC_TYPE -> {
                invokeAppWidgetMethod("openViewByIntent", intentParams)
            }
            INTENT_FEATURE_TYPE -> {
                invokeAppWidgetMethod("openViewByIntent", intentParams)
            }
        }

        GameCore.LOGGER.debug("解析主活动 intent = $intentParams")
    }

    /**
     * urlSchemeParams changes only for ACTION_VIEW intents whose data URI carries a "type" query
     * parameter. Any other intent leaves the previous value in place.
     */
    private fun parseUrlSchemeParams(intent: Intent?) {
        intent ?: return
        if (Intent.ACTION_VIEW != intent.action) return
        val data = intent.data
        if (data == null) return
        val type = data.getQueryParameter("type")
        if (type == null) return
        // For example, type=invite_friend&friendUuid=abc gives an entity with type "invite_friend"
        // and friendUuid "abc". Any other type, or a missing friendUuid, stores friendUuid as "".
        urlSchemeParams = if (type == "invite_friend") {
            val friendUuid = data.getQueryParameter("friendUuid") ?: ""
            Gson().toJson(
                UrlSchemeEntity(
                    type = type,
                    friendUuid = friendUuid,
                )
            )
        } else {
            Gson().toJson(
                UrlSchemeEntity(
                    type = type,
                    friendUuid = "",
                )
            )
        }
        invokeAppWidgetMethod(
            "openViewByUrlScheme",
            urlSchemeParams ?: ""
        )
    }


    /**
     * Runs on the main thread for every AppWidgetData posted, including the ones from the
     * saveTemplate branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppWidgetBindEvent(appWidgetData: AppWidgetData) {
        EventBus.getDefault().post(
            UpdateViewData(
                appWidgetData.bindId,
                appWidgetData.wid,
                appWidgetData.uniqueId,
                -1L,
                -1,
            )
        )
        val params = Gson().toJson(appWidgetData)
        invokeAppWidgetMethod(
            "appWidgetBindShortcut",
            params
        )
        GameCore.LOGGER.debug("收到绑定消息：${Gson().toJson(appWidgetData)}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallAppInnerEvent(appInnerData: AppInnerEvent) {
        // Dart receives a JSON object with "type" and "data" keys; a null data is sent as "".
        invokeBridgeMethod(appInnerData.callMethod, Gson().toJson(mapOf("type" to appInnerData.type, "data" to (appInnerData.data ?: ""))))
        GameCore.LOGGER.debug("收到应用内消息，调用：${appInnerData.callMethod}")
    }

    /**
     * Parses both kinds of params again when a new intent reaches the running activity, so Dart is
     * sent openViewByIntent or openViewByUrlScheme again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseIntentParams(intent)
        parseUrlSchemeParams(intent)
    }

    /**
     * Only a loss of focus has an effect here: Dart gets onCloseChooseWidget and EventBus
     * listeners get AppWidgetBindingEvent(-1, -1).
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            invokeBridgeMethod("onCloseChooseWidget", "1")
            // 发送停止监听消息
            EventBus.getDefault().post(AppWidgetBindingEvent(-1, -1))
        }
    }

    /**
     * The "1" is sent 700 ms late; a pause within that time cancels it.
     */
    override fun onPostResume() {
        super.onPostResume()
        handler.postDelayed({
            invokeBridgeMethod("onWindowFocusChanged", "1")
        }, 700L)
        // Map subscribers on EventBus receive this flag at once, while Dart gets its "1" only
        // after the delay.
        EventBus.getDefault().post(mapOf("onWindowFocusChanged" to true))
        activityStat = "resume"
    }

    override fun onPause() {
        super.onPause()
        // Removes every pending callback on handler, including the delayed "1" from onPostResume,
        // so Dart never sees a stale "1" after this "0".
        handler.removeCallbacksAndMessages(null)
        invokeBridgeMethod("onWindowFocusChanged", "0")
        EventBus.getDefault().post(mapOf("onWindowFocusChanged" to false))
        activityStat = "pause"
    }

    /**
     * super.onBackPressed is not called, so the activity does not finish here; Dart receives
     * onBackPressed instead.
     */
    override fun onBackPressed() {
        // 发送停止监听消息
        EventBus.getDefault().post(AppWidgetBindingEvent(-1, -1))
        invokeBridgeMethod("onBackPressed", "")
    }

    /**
     * The engine is kept for later activities, so Dart is sent initRoute before super.onDestroy
     * runs.
     */
    override fun onDestroy() {
        //  route 去除
        invokeBridgeMethod("initRoute", "")
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    /**
     * initEngine calls this before every engine setup.
     */
    fun destroyEngine() {
        if (engine == null) return
        // For example, with an engine present, calls one to ten only raise the count. The eleventh
        // makes it 11, releases the engine and resets the count, so initEngine then builds a new
        // engine.
        destroyCount++
        if (destroyCount > 10 || destroyPhoneList.contains(Build.MODEL)) {
            FlutterEngineCache.getInstance().remove(FOREGROUND_ENGINE)
            // The cache entry is removed first, so the cache never hands out the engine being
            // destroyed.
            engine?.destroy()
            engine = null
            destroyCount = 0
        }
    }

    /**
     * FlutterActivity calls this during super.onCreate. Returning the companion engine makes the
     * activity attach to it instead of creating its own.
     */
    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        return engine
    }

}
