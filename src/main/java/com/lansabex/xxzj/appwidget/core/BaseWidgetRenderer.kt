/*
 * Serves as the shared home-screen widget provider for the three size-specific subclasses. On each
 * update it may first redraw saved widgets: within two minutes of boot, and unless
 * BootRenderer.BOOT_RENDERER is set, it redraws every entity from
 * AppWidgetMgr.getAllValidEntities() from its cached cover.png and config.json, binding click
 * events and a launch PendingIntent. It then records any widget ID not yet in the local cache by
 * pairing it with the pending shortcut from AppWidgetMgr and saving an AppWidgetData. Deletions
 * remove cached entries. Updates, option changes and deletions each call
 * AbsAliveService.bindService.
 */
package com.lansabex.xxzj.appwidget.core

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.RomUtils
import com.google.gson.Gson
import com.lansabex.xxzj.alivex.AbsAliveService
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.R
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.INTENT_WIDGET_TYPE
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.appwidget.entity.IntentParams
import com.lansabex.xxzj.appwidget.entity.WidgetCustomEntity
import com.lansabex.xxzj.appwidget.event.AppWidgetEventBinder
import com.lansabex.xxzj.utils.Utils
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * Subclasses supply only a layout ID and a size label, so every size shares the same cache,
 * boot-redraw and binding logic below.
 */
abstract class BaseWidgetRenderer : AppWidgetProvider() {
    companion object {
        /**
         * Size labels returned by getWidgetSize(); AppWidgetData.size points to these same values.
         */
        const val WIDGET_SIZE_2x2 = "小"
        const val WIDGET_SIZE_4x2 = "中"
        const val WIDGET_SIZE_4x4 = "大"
    }

    /**
     * Only logs, and only when a context is given.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        if (null != context) {
            GameCore.LOGGER.info("=========onEnabled=============")
        }
    }

    /**
     * Delegates to AppWidgetProvider, whose default dispatch routes widget broadcasts to onUpdate,
     * onDeleted and the other callbacks here.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // elapsedRealtime() counts milliseconds since boot, including deep sleep. Integer division
        // truncates, so 119999 ms gives 119 s, still inside the 120 s window checked below.
        val uptimeSeconds = SystemClock.elapsedRealtime() / 1000
        GameCore.LOGGER.info("当前系统运行时间：$uptimeSeconds")
        // Shortly after boot, re-render every saved widget from its cached cover and config
        if (!BootRenderer.BOOT_RENDERER && uptimeSeconds < 2 * 60) {
            // getExternalFilesDir returns null when external storage is unavailable, and then the
            // whole boot pass is skipped. Each entity's files sit under AWAssets/Conf/<uniqueId>/.
            context.getExternalFilesDir("AWAssets${File.separator}Conf")
                ?.let {
                    val widgetManager = AppWidgetManager.getInstance(context)
                    // A null entity list skips the pass.
                    val validEntities = AppWidgetMgr.getInstance().getAllValidEntities()
                    validEntities?.let { appWidgets ->
                        appWidgets.forEach { item ->
                            val cover = File(it, "${item.uniqueId}${File.separator}cover.png")
                            val config =
                                File(it, "${item.uniqueId}${File.separator}config.json")
                            // An entity without a cover file is skipped entirely: no view is
                            // built, no click intent is set, and the widget keeps what it last
                            // showed.
                            if (cover.exists() && cover.isFile) {
                                val widgetView = AppWidgetMgr.getInstance()
                                    .getRemoteViewBySize(context, item.size)

                                //对View进行事件绑定
                                if (config.exists() && config.isFile) {
                                    // Malformed JSON makes Gson throw out of onUpdate. A null
                                    // result only skips event binding, and the cover and click
                                    // intent are still applied.
                                    val configJson = Utils.readFileContent(config)
                                    val widgetEntity = Gson().fromJson(
                                        configJson,
                                        WidgetCustomEntity::class.java
                                    )
                                    if (null != widgetEntity) {
                                        AppWidgetEventBinder.bindEventLayout(
                                            context,
                                            widgetView,
                                            item.bindId,
                                            widgetEntity,
                                            widgetEntity.layouts
                                        )
                                    }
                                }

                                // The widget's identifiers travel to the activity as a JSON string
                                // under intent_key_aw_params, next to INTENT_WIDGET_TYPE under
                                // intent_type_params.
                                val widgetIntentParams = IntentParams(
                                    bindId = item.bindId,
                                    size = item.size,
                                    wid = item.wid,
                                    uniqueId = item.uniqueId
                                )
                                // makeMainActivity builds an ACTION_MAIN / CATEGORY_LAUNCHER
                                // intent aimed at the named activity class.
                                val intent = Intent.makeMainActivity(
                                    ComponentName(
                                        context,
                                        "com.lansabex.flutter.android.MainActivity"
                                    )
                                )
                                // Assigning flags replaces any flags already on the intent rather
                                // than adding to them.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("intent_type_params", INTENT_WIDGET_TYPE)
                                intent.putExtra(
                                    "intent_key_aw_params",
                                    Gson().toJson(widgetIntentParams)
                                )


                                /*适配Android 12的处理*/
                                val pendingIntent =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        // The request code is bindId, so each widget gets its own
                                        // PendingIntent. FLAG_UPDATE_CURRENT makes a later render
                                        // for the same bindId overwrite the extras. From Android
                                        // 12 a mutability flag must be stated, hence the version
                                        // branch.
                                        PendingIntent.getActivity(
                                            context,
                                            item.bindId,
                                            intent,
                                            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                        )
                                    } else {
                                        PendingIntent.getActivity(
                                            context,
                                            item.bindId,
                                            intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                        )
                                    }

                                widgetView.setImageViewBitmap(
                                    R.id.iv_widget_snap,
                                    BitmapFactory.decodeFile(cover.absolutePath)
                                )
                                widgetView.setOnClickPendingIntent(
                                    R.id.widget_container,
                                    pendingIntent
                                )
                                // Replaces the whole view of that widget ID with this RemoteViews,
                                // cover bitmap and click target included.
                                widgetManager.updateAppWidget(item.bindId, widgetView)

                                GameCore.LOGGER.info("=========开机绑定==bindId==>${item.bindId}==uniqueId==>${item.uniqueId}====wid==>${item.wid}===img==>${cover.absolutePath}")
                            }
                        }
                    }
                }
        }

        /**
         * 处理组件绑定
         */
        appWidgetIds.forEach {
            //1.判断此桌面组件ID是否已存在本地缓存
            val index = AppWidgetMgr.getInstance().checkExistWidget(it)
            //存在，暂不处理
            if (index != -1) {
                // An ID already cached is left as is, so repeated updates for known widgets change
                // nothing here.
                GameCore.LOGGER.info("组件更新函数onUpdate：绑定已存在的组件，目前不做处理")
            } else {
                // A new ID is recorded only if a pending shortcut exists. Otherwise return@forEach
                // skips just this ID, and the loop goes on with the next one.
                GameCore.LOGGER.info("组件更新函数onUpdate：创建新的组件")
                //2. 不存在，获取当前组件的参数
                val shortcut = AppWidgetMgr.getInstance().getShortcut() ?: return@forEach
                //3. 缓存进本地
                val appWidgetData = AppWidgetData(
                    bindId = it,
                    size = shortcut.customEntity.size,
                    type = shortcut.customEntity.type,
                    wid = shortcut.customEntity.wid,
                    uniqueId = shortcut.customEntity.uniqueId,
                    refresh = shortcut.customEntity.refresh ?: (10 * 60 * 60)
                )
                // The saved record joins the launcher's new ID to the shortcut's size, type, wid
                // and uniqueId. A null refresh becomes 10 * 60 * 60 = 36000, the same as the
                // AppWidgetData default.
                AppWidgetMgr.getInstance().saveAppWidgetData(context, appWidgetData)
                //4. 执行绑定逻辑
                if (!RomUtils.isHuawei()) {
                    // On Huawei devices neither the EventBus post nor the shortcut deletion
                    // happens here, so the shortcut stays stored.
                    EventBus.getDefault().post(appWidgetData)
                    AppWidgetMgr.getInstance().deleteShortcut()
                }
                GameCore.LOGGER.info("组件更新函数onUpdate：已有快照，将组件绑定：${Gson().toJson(appWidgetData)}")
            }
        }
        // Runs after the loop on every update, even when the boot pass and every ID were skipped.
        AbsAliveService.bindService(context)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Option changes, such as a resize, only bind the service; a null context skips even that.
        context?.let { AbsAliveService.bindService(it) }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        context?.let {
            // The service is bound before cache cleanup. The possibly null context is still passed
            // to deleteAppWidgetData below.
            AbsAliveService.bindService(it)
        }
        // A null ID array removes nothing.
        appWidgetIds?.forEach {
            // Remove the locally cached data of the deleted widget
            AppWidgetMgr.getInstance().deleteAppWidgetData(context, it)
        }
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
    }

    /**
     * Each subclass returns the layout resource for its size.
     */
    abstract fun getLayoutId(): Int

    /**
     * Returns one of the WIDGET_SIZE_* labels in the companion object.
     */
    abstract fun getWidgetSize(): String
}
