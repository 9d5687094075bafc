/*
 * Wraps one FlutterEngine, either the one passed in or a new one, and sets up three channels on
 * it. The bridge method channel calls into Dart. The widget method channel serves updateView,
 * saveTemplate and updateBitmap calls from Dart. Messages on the bridge message channel go first
 * to AppWidgetCore and otherwise to EngineBridge.gameCallNative. Widget calls read and write
 * AppWidgetMgr state and post AppWidgetBindingEvent, AppWidgetData and UpdateViewData on EventBus,
 * which the subclasses handle. Lifecycle methods forward to the engine's lifecycle channel,
 * attachView and detachView bind a FlutterView, and onDestroy destroys the engine and unregisters
 * from EventBus.
 */
package com.belrozo.hybrid.flutter.core

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.belrozo.game.core.GameCore
import com.belrozo.hybrid.flutter.core.appwidget.AppWidgetCore
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.appwidget.entity.UpdateViewData
import com.lansabex.xxzj.appwidget.entity.WidgetCustomEntity
import com.lansabex.xxzj.appwidget.event.AppWidgetBindingEvent
import com.lansabex.xxzj.appwidget.renderer.AppWidgetRenderer
import com.xmxl.android.engine.EngineBridge
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.greenrobot.eventbus.EventBus

/**
 * Flutter 核心类。
 *
 * 负责管理 Flutter 引擎、通信通道（MethodChannel/BasicMessageChannel）、
 * 小组件渲染以及前后台引擎的初始化、事件通知等核心逻辑。
 *
 * @property context 上下文对象
 */
abstract class FlutterCore(context: Context, engine: FlutterEngine?) {
    // 视图容器，用于承载 FlutterView
    var viewGroup: ViewGroup? = null

    // Bridge 方法通道与小组件方法通道
    lateinit var bridgeMethodChannel: MethodChannel
    /**
     * Assigned by initChannels only when the engine is non-null. The init block always supplies an
     * engine, so these fields are set during construction, and detachView uses them without
     * checks.
     */
    lateinit var appWidgetMethodChannel: MethodChannel

    // Bridge 消息通道
    lateinit var bridgeMessageChannel: BasicMessageChannel<Any?>

    // 小组件业务处理核心
    private val appWidgetCore: AppWidgetCore = AppWidgetCore()

    /**
     * Kept so methodHandler can pass it to AppWidgetMgr and AppWidgetRenderer.
     */
    lateinit var context: Context;

    // Flutter 引擎与视图
    var flutterEngine: FlutterEngine? = null
    /**
     * Non-null from the first attachView until detachView or onDestroy clears it.
     */
    private var flutterView: FlutterView? = null

    /**
     * 初始化 FlutterCore。
     * 创建 FlutterEngine 并初始化通信通道。
     */
    init {
        this.context = context
        // A null engine means a new FlutterEngine is built from the context; a passed-in engine is
        // used as given.
        if (engine == null) {
            flutterEngine = FlutterEngine(context);
        } else {
            flutterEngine = engine
        }
        // Channels are built here, inside the base constructor, so they exist before any subclass
        // init block registers on EventBus and can receive events.
        initChannels(WIDGET_RENDERER_CHANNEL)
    }

    /**
     * 获取 AppWidgetCore 实例。
     *
     * @return AppWidgetCore 实例
     */
    fun getAppWidgetCore(): AppWidgetCore {
        return appWidgetCore
    }

    /**
     * 初始化 Flutter 相关通道与消息监听
     * @param renderChannel 渲染通道名称
     */
    fun initChannels(renderChannel: String) {
        // 初始化方法通道（桥接与渲染）
        flutterEngine?.let { engine ->
            bridgeMethodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, BRIDGE_METHOD_CHANNEL)
            // Dart calls on this channel, named by renderChannel, are served by methodHandler
            // using the stored context.
            appWidgetMethodChannel = MethodChannel(engine.dartExecutor.binaryMessenger, renderChannel)
            appWidgetMethodChannel?.setMethodCallHandler {
                    call, result -> methodHandler(context, call, result)
            }
            bridgeMessageChannel = BasicMessageChannel<Any?>(
                engine.dartExecutor,
                BRIDGE_MESSAGE_CHANNEL,
                StandardMessageCodec.INSTANCE
            )

            // 监听来自 Flutter 的消息
            bridgeMessageChannel.setMessageHandler { message, reply ->
                // 如果是小组件相关消息，统一交给 AppWidgetCore 处理
                if (appWidgetCore.isHandledAppWidgetMessage(this, message)) {
                    // Returns without calling reply for messages that AppWidgetCore reports as
                    // handled.
                    return@setMessageHandler
                } else {
                    // A message that is not a String is passed on to the game layer as null.
                    // 其余消息转交给游戏原生层
                    EngineBridge.gameCallNative(message as? String)
                    // Replies with null so the Dart sender's pending send completes.
                    reply.reply(null)
                }
            }
        }
    }

    /**
     * 解析 Intent 参数，委托给 AppWidgetCore 处理。
     *
     * @param flutterCore FlutterCore 实例
     * @param intent Intent 对象
     */
    fun parseIntentParams(flutterCore: FlutterCore, intent: Intent?) {
        if (intent != null) {
            // A null intent is ignored.
            getAppWidgetCore().parseIntentParams(flutterCore, intent)
        }
    }

    /**
     * 向 Flutter 的桥接通道发送消息。
     *
     * @param callbackMethod 回调方法名
     * @param response 响应内容
     */
    fun invokeBridgeMessenger(callbackMethod: String?, response: String?) {
        // Joins the callback name and the response with '#'. For example, onLogin and {} become
        // onLogin#{}. A null part turns into the text null.
        val msg: String = callbackMethod + "#" + response
        bridgeMethodChannel?.invokeMethod("MethodCaller", msg)
    }

    /**
     * 通过 MethodChannel 调用 Flutter 方法
     */
    fun invokeBridgeMethod(method: String, params: Any?) {
        bridgeMethodChannel?.invokeMethod(method, params)
    }

    /**
     * 通过 MethodChannel 调用 Flutter 方法
     */
    fun invokeAppWidgetMethod(callMethod: String, params: String) {
        // The subclasses pass a Gson JSON string of the event here.
        appWidgetMethodChannel?.invokeMethod(callMethod, params)
    }

    /**
     * 处理 MethodChannel 收到的方法调用。
     *
     * @param context 上下文对象
     * @param call 方法调用对象
     * @param result 回调结果
     */
    private fun methodHandler(
        context: Context,
        call: MethodCall, result: MethodChannel.Result
    ) {
        // Each handled branch ends at result.success(null). An early return inside a branch leaves
        // the call without a result, and unknown method names get notImplemented.
        when (call.method) {
            // 更新小组件
            "updateView" -> {
                AppWidgetMgr.instance.ClearInvalidIds(context)
                // A missing params string, or JSON that Gson parses to null, ends the call here.
                val jsonStr = call.argument<String>("params") ?: return
                val entity = Gson().fromJson(jsonStr, WidgetCustomEntity::class.java) ?: return
                // The length argument must be present, because the !! throws if it is missing.
                val length = call.argument<Number>("length")!!.toInt();
                val forceUpdate = call.argument<Boolean>("forceUpdate")
                val bindId = AppWidgetMgr.instance.findBindId(entity.uniqueId);
                val viewData = AppWidgetMgr.instance.getViewData(bindId)
                // The render goes ahead only if view data exists for the bindId and its stored
                // length equals the length Dart sent. For example, a stored 4096 against a sent
                // 4096 passes, while 4096 against 2048 is logged and dropped.
                if (viewData == null || viewData.length != length) {
                    GameCore.LOGGER.error("后台服务更新失败，无此 ID 组件：uniqueId=${entity.uniqueId} , bindId=$bindId")
                    return
                }
                // Renders into the stored bitmap using the raw JSON. forceUpdate may be null if
                // Dart omitted it.
                AppWidgetRenderer.instance.backgroundRenderer(
                    context, viewData.bitmap, jsonStr, forceUpdate
                )
                GameCore.LOGGER.debug("后台服务更新：uniqueId=${entity.uniqueId} , bindId=$bindId")
            }

            // 保存模板
            "saveTemplate" -> {
                // 获取参数，需要传 params 为 WidgetCustomEntity 的内容
                val jsonStr = call.argument<String>("params") ?: return
                val entity = Gson().fromJson(jsonStr, WidgetCustomEntity::class.java) ?: return

                // 获取传入的 bindId
                val bindId = call.argument<Int>("bindId")
                AppWidgetMgr.instance.ClearInvalidIds(context)
                // A bindId that is neither null nor -1 comes from a widget just placed on the
                // desktop. Its data is saved first, then three events are posted in order.
                // AppWidgetData makes ForeGroundFlutterCore call Dart, and UpdateViewData with
                // handle and length of -1 is filled in by BackGroundFlutterCore.
                if (bindId != null && bindId != -1) {
                    AppWidgetMgr.instance.saveAppWidgetData(
                        context,
                        AppWidgetData(bindId, entity.size, entity.wid, entity.uniqueId)
                    )
                    EventBus.getDefault().post(AppWidgetBindingEvent(bindId, entity.uniqueId))
                    EventBus.getDefault().post(AppWidgetData(bindId, entity.size, entity.wid, entity.uniqueId));
                    EventBus.getDefault().post(
                        UpdateViewData(
                            bindId,
                            entity.wid,
                            entity.uniqueId,
                            -1,
                            -1
                        )
                    )
                    GameCore.LOGGER.info("从桌面托出来一个空组件，发送绑定事件 bindId = $bindId")
                } else {
                    // Without a bindId from Dart, the widget is looked up by uniqueId. A result of
                    // -1 means no widget shows this template yet, so the template is only saved. A
                    // found id gets an AppWidgetData event so subscribers refresh it.
                    val bindId = AppWidgetMgr.instance.findBindId(entity.uniqueId)
                    if (bindId == -1) {
                        AppWidgetRenderer.instance.saveTemplate(context, entity)
                    } else {
                        EventBus.getDefault().post(
                            AppWidgetData(
                                bindId,
                                entity.size,
                                entity.wid,
                                entity.uniqueId
                            )
                        )
                        GameCore.LOGGER.info("更新模板 bindId = $bindId")
                    }
                }
            }

            // 引擎后台更新位图
            "updateBitmap" -> {
                // All four arguments are required, and a missing one throws at its !!. Numbers are
                // read as Number because the standard codec sends Dart ints as Integer or Long
                // depending on size.
                val uniqueId = call.argument<Number>("uniqueId")!!.toLong()
                val wid = call.argument<String>("wid")!!
                val width = call.argument<Number>("width")!!.toInt()
                val height = call.argument<Number>("height")!!.toInt()
                val bindId = AppWidgetMgr.instance.findBindId(uniqueId)
                // An unbound uniqueId changes nothing, but the call still gets success.
                if (bindId != -1) {
                    AppWidgetMgr.instance.setViewData(bindId, wid, uniqueId, width, height)
                    GameCore.LOGGER.debug("后台引擎更新位图：uniqueId=${uniqueId} , bindId=$bindId")
                }
            }
            else -> return result.notImplemented()
        }
        result.success(null)
    }

    /**
     * 将 FlutterView 附加到 FlutterEngine。
     * 如果 FlutterView 已附加或 FlutterEngine 为空，则直接返回。
     *
     * @param flutterView 要附加的 FlutterView
     */
    fun attachView(flutterView: FlutterView) {
        // 如果 flutterView 已存在则不再重复附加
        if (this.flutterView != null) return;

        // The view is stored even when the engine is null, so later attachView calls do nothing
        // until detachView clears it.
        this.flutterView = flutterView;

        // 如果 flutterEngine 或 flutterView 为空，直接返回，避免空指针异常
        if (flutterEngine == null || flutterView == null) return;

        // 将 FlutterView 的渲染绑定到 FlutterEngine 上
        flutterView.attachToFlutterEngine(flutterEngine!!);
    }


    /**
     * 生命周期：detachView
     */
    fun detachView() {
        // Removes the handlers from all three channels. A later attachView does not restore them;
        // only initChannels does.
        bridgeMethodChannel.setMethodCallHandler(null)
        appWidgetMethodChannel.setMethodCallHandler(null)
        bridgeMessageChannel.setMessageHandler(null)

        flutterView?.detachFromFlutterEngine();
        flutterView = null;
    }

    /**
     * 生命周期：onResume
     */
    fun onResume() {
        flutterEngine?.lifecycleChannel?.appIsResumed();
    }


    /**
     * 生命周期：onStop
     */
    fun onStop() {
        // onStop maps to the paused state and onPause to inactive. These follow Flutter's
        // lifecycle states for a hidden app and for a visible app without focus.
        flutterEngine?.lifecycleChannel?.appIsPaused();
    }


    /**
     * 生命周期：onPause
     */
    fun onPause() {
        flutterEngine?.lifecycleChannel?.appIsInactive();
    }


    /**
     * 生命周期：onDestroy
     */
    fun onDestroy() {
        // Once the engine is null, the lifecycle calls above and attachView's binding become
        // no-ops.
        flutterEngine?.destroy();
        flutterView = null;
        flutterEngine = null;
        // This pairs with the EventBus registration in each subclass's init block.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        // 通信通道名称常量
        const val BRIDGE_MESSAGE_CHANNEL = "BRIDGE_MESSAGE_CHANNEL"
        const val BRIDGE_METHOD_CHANNEL = "BRIDGE_METHOD_CHANNEL"
        /**
         * Dart must open its channels under these same names for messages to reach these handlers.
         */
        const val WIDGET_RENDERER_CHANNEL = "WIDGET_RENDERER_CHANNEL"
    }
}
