/*
 * Handles the widget configure page on Huawei devices. When a pending shortcut exists, the widget
 * is set up on the spot from its stored entity and the page returns at once. Otherwise the main
 * activity is opened, and a later bind event returns the result. In both paths the pending
 * shortcut is cleared before the activity finishes.
 */
package com.lansabex.xxzj.appwidget.configure.factory

import android.appwidget.AppWidgetManager
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.AppUtils
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.appwidget.entity.UpdateViewData
import com.lansabex.xxzj.appwidget.event.AppWidgetBindingEvent

import org.greenrobot.eventbus.EventBus

/**
 * 华为系统差异处理
 */
class HuaweiConfigureAdapter(
    val activity: AppCompatActivity,
    val bindId: Int,
    val size: String
) : IConfigureAction {

    override fun startMainActivity() {
        val shortcut = AppWidgetMgr.instance.getShortcut()
        GameCore.LOGGER.info("打开主活动：${shortcut}")
        // The shortcut's entity supplies everything except the id, so this path needs no user
        // input. A null refresh falls back to 36000.
        if (shortcut != null) {
            val appWidget = AppWidgetData(
                bindId,
                shortcut.customEntity.size,
                shortcut.customEntity.type,
                shortcut.customEntity.wid,
                shortcut.customEntity.uniqueId,
                shortcut.customEntity.refresh ?: 36000
            )
            // The data is saved before it is posted, so subscribers that read the stored data see
            // the new widget.
            AppWidgetMgr.instance.saveAppWidgetData(activity, appWidget)
            EventBus.getDefault().post(appWidget)
            // This asks the widget with this bindId to redraw. The two -1 values are passed
            // through unexplained.
            EventBus.getDefault().post(
                UpdateViewData(
                    bindId,
                    shortcut.customEntity.wid,
                    shortcut.customEntity.uniqueId,
                    -1,
                    -1
                )
            )
            // finishAndReturn also deletes the shortcut read above, so this path runs only once
            // per shortcut.
            finishAndReturn(bindId)
        } else {
            ConfigureFactory.startMainActivity(activity, bindId, size)
        }
    }

    override fun onReceiveAppWidgetBindEvent(event: AppWidgetBindingEvent) {
        // bindId and uniqueId both -1 mark a widget dragged out of the widget list that should be deleted
        if (event.bindId != null &&
            event.bindId == -1 &&
            event.uniqueId != null &&
            event.uniqueId == -1L
        ) {
            GameCore.LOGGER.error("删除从组件列表托出来的组件： bindId = $bindId")
            AppWidgetMgr.instance.deleteShortcut()
            activity.finish()
            return
        }
        if (event.bindId != null) {
            finishAndReturn(event.bindId)
        }
        // Unlike the default adapter, this jumps to the home screen after every non-deletion
        // event, even when bindId is null and nothing was returned.
        AppUtils.launchHome(activity)
    }

    /**
     * Sends the standard configure result for the given id, clears any pending shortcut, then
     * finishes the activity.
     */
    private fun finishAndReturn(bindId: Int) {
        val result = Intent()
        result.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            bindId
        )
        activity.setResult(
            AppCompatActivity.RESULT_OK,
            result
        )
        if (AppWidgetMgr.instance.getShortcut() != null) {
            AppWidgetMgr.instance.deleteShortcut()
        }
        activity.finish()
        GameCore.LOGGER.info("返回桌面并关闭所有活动，发送渲染消息：bindId=$bindId")
    }

}
