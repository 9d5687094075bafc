/*
 * Extends FlutterCore so that each UpdateViewData event on EventBus reaches Dart over the widget
 * channel, after its handle and length are filled from the view data that AppWidgetMgr holds for
 * the event's bindId. The init block registers with EventBus after the base constructor has
 * already built the engine and channels. The base onDestroy unregisters it.
 */
package com.belrozo.hybrid.flutter.core

import android.content.Context
import com.belrozo.game.core.GameCore
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.entity.UpdateViewData
import io.flutter.embedding.engine.FlutterEngine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 后台 FlutterCore。
 *
 * 负责处理后台渲染模板相关事件，并管理后台引擎的事件回调。
 *
 * @param context 上下文
 */
class BackGroundFlutterCore(context: Context, flutterEngine: FlutterEngine?) : FlutterCore(context, flutterEngine) {
    constructor(context: Context) : this(context, null)

    init {
        EventBus.getDefault().register(this);
    }

    /**
     * 后台模式下接收到 UpdateViewData 事件时，更新渲染数据。
     *
     * @param event 更新视图数据事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateTemplateView(event: UpdateViewData) {
        val viewData = AppWidgetMgr.instance.getViewData(event.bindId)
        if (viewData == null) {
            // If no view data is registered for this bindId, both fields are set to -1, so Dart
            // still receives the event and can see that nothing is bound.
            event.handle = -1
            event.length = -1
        } else {
            event.handle = viewData.handle
            event.length = viewData.length
        }
        // The whole event, including the filled handle and length, is sent to Dart as one JSON
        // string.
        val jsonStr = Gson().toJson(event);
        invokeAppWidgetMethod("UpdateTemplateView", jsonStr);
        GameCore.LOGGER.debug("通知后台服务刷新模板：uniqueId=${event.uniqueId} , bindId=${event.bindId}")
    }
}
