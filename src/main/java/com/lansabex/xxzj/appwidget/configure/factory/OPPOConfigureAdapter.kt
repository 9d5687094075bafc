/*
 * Handles the widget configure page on OPPO devices. Launching goes straight through the factory's
 * main-activity intent. Bind events follow the default adapter's handling, except that
 * AppUtils.finishActivity runs first for every event that is not the deletion marker.
 */
package com.lansabex.xxzj.appwidget.configure.factory

import android.appwidget.AppWidgetManager
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.belrozo.game.core.GameCore
import com.belrozo.game.core.utils.AppUtils
import com.lansabex.xxzj.appwidget.AppWidgetMgr
import com.lansabex.xxzj.appwidget.event.AppWidgetBindingEvent

/**
 * oppo 系统差异处理
 */
class OPPOConfigureAdapter(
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
        // This runs before the null check, so it happens even when the event carries no bindId and
        // no result is set.
        AppUtils.finishActivity()
        if (event.bindId != null) {
            finishAndReturn(event.bindId)
        }
    }


    /**
     * Returns the id to the launcher with RESULT_OK. It deletes the pending shortcut only if one
     * exists, then finishes the configure activity.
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
