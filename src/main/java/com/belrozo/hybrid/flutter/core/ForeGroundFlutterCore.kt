/*
 * Extends FlutterCore so that each AppWidgetData event on EventBus, such as those posted by
 * saveTemplate, is handled in two steps. It posts an UpdateViewData with handle and length of -1,
 * then sends the event as JSON to Dart as appWidgetBindShortcut. The init block registers after
 * the base constructor has built the channels.
 */
package com.belrozo.hybrid.flutter.core

import android.content.Context
import com.belrozo.game.core.GameCore
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.appwidget.entity.UpdateViewData
import io.flutter.embedding.engine.FlutterEngine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 前台 FlutterCore。
 *
 * 负责初始化前台 Flutter 引擎并处理小组件绑定事件。
 *
 * @param context 上下文
 */
class ForeGroundFlutterCore(context: Context, flutterEngine: FlutterEngine?) : FlutterCore(context, flutterEngine) {
    init {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppWidgetBindEvent(event: AppWidgetData) {
        // The -1 values are placeholders that BackGroundFlutterCore fills from AppWidgetMgr's view
        // data.
        EventBus.getDefault().post(UpdateViewData(event.bindId, event.wid, event.uniqueId, -1, -1))
        val jsonStr = Gson().toJson(event);
        invokeAppWidgetMethod("appWidgetBindShortcut", jsonStr);
        GameCore.LOGGER.debug("收到绑定消息：${Gson().toJson(event)}");
    }
}
