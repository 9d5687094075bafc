/*
 * Runs a self-rescheduling one-shot timer that posts UpdateViewData events when a bound widget's
 * refresh time is reached. Due times live in the shared avalidRefreshTime map, keyed by bindId.
 * Each run fires the widgets that are due, pushes their next time forward and reschedules itself
 * for the earliest time found. StartTask or resetTaskByType must be called first, since they set
 * mContext and create the Timer.
 */
package com.lansabex.xxzj.appwidget

import android.content.Context
import android.util.Log
import com.belrozo.game.core.GameCore
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.appwidget.entity.UpdateViewData
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus

class RendererTask : TimerTask() {

    override fun run() {
        val allWidgets = AppWidgetMgr.getInstance().appWidgetEntity
        val now: Date = Calendar.getInstance().time
        // Far-future start value, lowered to the earliest pending refresh time below
        var nextTime = setTime(999999999)
        if (allWidgets.appWidgets != null) {
            val ids = AppWidgetMgr.getInstance().GetallIds(mContext)
            val removeList = ArrayList<AppWidgetData>()
            for (widget in allWidgets.appWidgets!!) {
                if (widget.uniqueId != -1L && !widget.wid.isNullOrEmpty()) {
                    if (!avalidRefreshTime.containsKey(widget.bindId)) {
                        // The first time a widget is seen it gets a staggered delay of 3 to 5
                        // seconds plus 1 to 1000 ms, so new widgets don't all fire together.
                        avalidRefreshTime[widget.bindId] = setTime((1..3).random() + 2, (1..1000).random())
                    }
                    if (!avalidRefreshTime[widget.bindId]!!.after(now)) {
                        EventBus.getDefault().post(
                            UpdateViewData(
                                widget.bindId, widget.wid, widget.uniqueId
                            )
                        )
                        // The next refresh is widget.refresh seconds away, or 36000 seconds (10
                        // hours) when refresh is zero or negative.
                        avalidRefreshTime[widget.bindId] =
                            setTime(if (widget.refresh > 0) widget.refresh else 60 * 60 * 10)
                        GameCore.LOGGER.error("==========UpdateViewData====================")
                    }
                    if (avalidRefreshTime[widget.bindId]!!.before(nextTime)) {
                        nextTime = avalidRefreshTime[widget.bindId]!!
                    }
                    // The counter resets whenever the id is present, so removal needs 10
                    // consecutive misses (retryCount > 9).
                    if (!ids.containsKey(widget.bindId)) {
                        widget.retryCount = widget.retryCount + 1
                        if (widget.retryCount > 9) {
                            removeList.add(widget)
                        }
                    } else {
                        widget.retryCount = 0
                    }
                }
            }
            for (widget in removeList) {
                AppWidgetMgr.getInstance().deleteWidgetBindData(mContext, widget)
                Log.i(TAG, "remove widget $widget")
            }
        }
        // The task reschedules itself from the timer thread; if no widget qualified, nextTime
        // stays about 31.7 years ahead.
        StartTask(mContext, nextTime)
    }

    companion object {
        val TAG = RendererTask::class.java.simpleName
        var mTimer: Timer? = null
        var avalidRefreshTime = HashMap<Int, Date>()
        lateinit var mContext: Context

        /**
         * Returns now shifted by seconds plus millisecond; Calendar.add normalises overflow, so
         * 1500 ms becomes 1 second and 500 ms.
         */
        fun setTime(seconds: Int, millisecond: Int = 0): Date {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.SECOND, seconds)
            calendar.add(Calendar.MILLISECOND, millisecond)
            return calendar.time
        }

        /**
         * Replaces any pending timer with a new one-shot run at runTime. With reset, all due times
         * are cleared and clickBindId becomes due in one second, so other widgets fall back to
         * fresh 3 to 5 second delays.
         */
        fun StartTask(context: Context, runTime: Date, clickBindId: Int= -1, reset: Boolean = false) {
            if(reset){
                avalidRefreshTime.clear()
                avalidRefreshTime[clickBindId] = setTime(1)
            }
            mContext = context
            mTimer?.cancel()
            mTimer = Timer()
            val task = RendererTask()
            mTimer?.schedule(task, runTime)
        }

        /**
         * Moves widgets of the given type that already have a due time up to 1 to 2 seconds plus 1
         * to 1000 ms, then restarts the timer the way StartTask does without reset.
         */
        fun resetTaskByType(context: Context, runTime: Date, type: String) {
            val allWidgets = AppWidgetMgr.getInstance().appWidgetEntity
            if (allWidgets.appWidgets != null) {
                for (widget in allWidgets.appWidgets!!) {
                    if(widget.type == type){
                        if(avalidRefreshTime.containsKey(widget.bindId)){
                            avalidRefreshTime[widget.bindId] = setTime((1..2).random(), (1..1000).random())
                        }
                    }
                }
            }
            mContext = context
            mTimer?.cancel()
            mTimer = Timer()
            val task = RendererTask()
            mTimer?.schedule(task, runTime)
        }
    }
}
