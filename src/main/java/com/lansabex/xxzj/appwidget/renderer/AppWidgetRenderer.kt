/*
 * Pushes a rendered bitmap onto every home-screen widget bound to a template, and asks the
 * launcher to pin a new widget for a template. backgroundRenderer reads the template from JSON and
 * looks up its bound widget ids through AppWidgetMgr. For each id it builds size-specific
 * RemoteViews, hides the default image, shows the bitmap and updates the widget, then sets the
 * BootRenderer flag. saveTemplate takes the Android 8.0+ path, which packs the template and
 * IntentParams into a broadcast Intent and wraps it in a PendingIntent used as the pin success
 * callback. It also passes preview RemoteViews in the extras and registers a shortcut. One shared
 * instance is reached through the companion object.
 */
package com.lansabex.xxzj.appwidget.renderer

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.RomUtils
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.R
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.INTENT_WIDGET_TYPE
import com.lansabex.xxzj.appwidget.core.BootRenderer
import com.lansabex.xxzj.appwidget.entity.IntentParams
import com.lansabex.xxzj.appwidget.entity.ShortcutEntity
import com.lansabex.xxzj.appwidget.entity.WidgetCustomEntity
import com.lansabex.xxzj.appwidget.event.AppWidgetEventBinder
import kotlin.LazyThreadSafetyMode

class AppWidgetRenderer {

    companion object {
        /**
         * The property getter is exposed to Java as lazyInstance, so it does not clash with the
         * explicit getInstance() below. Creation is synchronized, so concurrent first calls get
         * the same instance.
         */
        @get:JvmName("lazyInstance")
        val instance: AppWidgetRenderer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AppWidgetRenderer()
        }
        fun getInstance() = instance
    }

    /**
     * Returns early when Gson yields null for params, as it does for a null or empty string. A
     * null forceUpdate counts as false.
     */
    fun backgroundRenderer(context: Context, bitmap: Bitmap, params: String?, forceUpdate: Boolean?) {
        // 模板数据反序列化
        val entity = Gson().fromJson<WidgetCustomEntity>(params, WidgetCustomEntity::class.java) ?: return
        // 查找所有的 bindId
        val bindList = AppWidgetMgr.getInstance().findAllBindIds(entity.uniqueId)
        // Fresh RemoteViews are built for each bind id. With an empty list no widget is updated,
        // but the boot flag is still set.
        for (bindId in bindList) {
            // 生成新的 RemoteViews
            val remoteViews = AppWidgetMgr.getInstance().getRemoteViewBySize(context, entity.size)
            // Click handlers are bound only on a forced update. Otherwise the RemoteViews carry
            // just the visibility and bitmap changes.
            if (forceUpdate != null && forceUpdate) {
                // 绑定组件点击事件
                AppWidgetEventBinder.bindEventLayout(context, remoteViews, bindId, entity, entity.layouts)
            }
            // 隐藏默认图片
            remoteViews.setViewVisibility(R.id.iv_default, View.INVISIBLE)
            // 图片背景替换
            remoteViews.setImageViewBitmap(R.id.iv_widget_snap, bitmap)
            // 更新组件
            AppWidgetManager.getInstance(context).updateAppWidget(bindId, remoteViews)
            GameCore.LOGGER.debug("触发后台渲染组件：bindId=$bindId , wid=${entity.wid} , uniqueId${entity.uniqueId}")
        }
        // Set after the loop, even when no widget was found for the unique id.
        BootRenderer.BOOT_RENDERER = true
    }

    /**
     * 保存模板
     */
    fun saveTemplate(context: Context, entity: WidgetCustomEntity) {
        // 保存模板
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            saveTemplate8(context, entity)
        } else {
            GameCore.LOGGER.debug("android 8.0 以下不支持创建快照：wid=${entity.wid}")
        }
    }

    /**
     * Reached only when the SDK is at least O. Where the launcher does not support pin requests,
     * it only logs.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun saveTemplate8(context: Context, customEntity: WidgetCustomEntity) {
        // android 8.0 以上
        val widgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
        // android 8.0 以上支持 创建快捷方式
        if (widgetManager.isRequestPinAppWidgetSupported) {
            // 拿到点击事件 Intent
            val intent = AppWidgetMgr.getInstance().getIntentBySize(context, customEntity.size)
            // 构建成 Params 实体类
            val params = IntentParams(
                bindId = -1,
                size = customEntity.size,
                wid = customEntity.wid,
                uniqueId = customEntity.uniqueId
            )
            // The template JSON, the type tag and the IntentParams travel as extras on the
            // broadcast fired when the pin succeeds.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            intent.putExtra("app_widget_event_params", Gson().toJson(customEntity))
            intent.putExtra("intent_type_params", INTENT_WIDGET_TYPE)
            intent.putExtra("intent_key_aw_params", Gson().toJson(params))
            // 创建 PendingIntent
            val successCallback: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 a PendingIntent must declare its mutability. It is mutable here
                // so the system can fill in the new widget id, and FLAG_CANCEL_CURRENT drops any
                // earlier one with request code 0.
                PendingIntent.getBroadcast(
                    context, 0, intent, PendingIntent.FLAG_MUTABLE or
                            PendingIntent.FLAG_CANCEL_CURRENT
                )
            } else {
                // Below Android 12, FLAG_UPDATE_CURRENT keeps an existing PendingIntent but
                // replaces its extras with the ones set above.
                PendingIntent.getBroadcast(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            // 提供给快照用的 remoteViews
            val remoteViews = AppWidgetMgr.getInstance().getRemoteViewBySize(context, customEntity.size)
            // 提供给快照用的 remoteViews 的 params
            val extras = Bundle()
            // The launcher can show these RemoteViews as the preview in its pin dialog.
            extras.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, remoteViews)
            // 拿到 provider
            val provider = AppWidgetMgr.getInstance().getComponentNameBySize(context, customEntity.size)
            // 回传给 创建
            intent.putExtra("app_widget_event_params", extras)
            // 是否支持创建快捷方式
            val pinned: Boolean = if (!RomUtils.isVivo()) {
                // On Vivo ROMs no pin request is made and pinned is reported as false.
                widgetManager.requestPinAppWidget(provider, extras, successCallback)
            } else {
                false
            }
            // The shortcut is created whatever the pin result was.
            AppWidgetMgr.getInstance().createShortcut(ShortcutEntity(customEntity))
            GameCore.LOGGER.info("保存模板，支持创建快捷方式" + customEntity.name + " , 创建结果：" + pinned)
        } else {
            GameCore.LOGGER.debug("不支持创建快照：wid=${customEntity.wid}")
        }
    }
}
