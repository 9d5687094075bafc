/*
 * Handles the widget configure page on devices that are neither Huawei nor OPPO. It opens the main
 * activity through the factory, then waits for a bind event: the deletion marker clears the
 * pending shortcut, and any other bindId is returned to the launcher.
 */
package com.lansabex.xxzj.appwidget.configure.factory

import android.appwidget.AppWidgetManager
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.belrozo.game.core.GameCore
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.event.AppWidgetBindingEvent

class DefaultConfigureAdapter(
    val activity: AppCompatActivity,
    val bindId: Int,
    val size: String
) : IConfigureAction {

    override fun startMainActivity() {
        ConfigureFactory.startMainActivity(activity, bindId, size)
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
        // A null bindId does nothing here, so the configure activity stays open until a later
        // event arrives.
        if (event.bindId != null) {
            finishAndReturn(event.bindId)
        }
    }

    /**
     * RESULT_OK with EXTRA_APPWIDGET_ID is the AppWidget configure contract that lets the launcher
     * keep the widget. The pending shortcut is cleared so a later configure run does not reuse it.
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
