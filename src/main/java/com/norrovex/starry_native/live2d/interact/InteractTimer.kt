/*
 * Schedules a one-shot java.util.Timer task at the time of the first given interaction. When it
 * fires, the task runs every interaction in the list on the window manager's handler, asks the
 * manager for each one's next time, and has the manager schedule the next task, forming a chain.
 * cancelTask drops the timer so the next createTask starts a fresh one.
 */
package com.norrovex.starry_native.live2d.interact

import com.belrozo.game.core.GameCore
import com.norrovex.starry_native.live2d.entity.Live2DInteractListEntity
import com.norrovex.starry_native.live2d.window.Live2DWindowManager
import com.norrovex.starry_native.uitls.SysUtils

import java.util.Date
import java.util.Timer
import java.util.TimerTask

class InteractTimer {

    private var timer: Timer? = null

    /**
     * 根据最近的交互行为时间创建定时器任务
     */
    fun createTask(interacts: List<Live2DInteractListEntity>) {
        // 首次创建定时器
        if (timer == null) timer = Timer()

        try {
            // interacts[0].time sets the fire time for the whole list. An empty list or a
            // cancelled timer throws here, and the exception is only logged.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // run executes on the Timer thread, and posting moves the work onto the
                    // handler's thread.
                    Live2DWindowManager.getInstance().handler.post {
                        handleTask(interacts)
                    }
                }
            }, Date(interacts[0].time))
            GameCore.LOGGER.debug("创建桌宠互动行为条数 size = " + interacts.size + " , 触发时间 = " + SysUtils.timeStamp2Date(interacts[0].time))
        } catch (e: Exception) {
            GameCore.LOGGER.error("创建桌宠互动行为数 e = $e")
        }

    }

    /**
     * 取消定时器任务
     */
    fun cancelTask() {
        timer?.cancel()
        // A cancelled Timer cannot take new tasks, so clearing it lets createTask build a new one.
        timer = null
    }

    /**
     * 触发桌宠交互动画的任务
     */
    private fun handleTask(interacts: List<Live2DInteractListEntity>) {
        for (interact in interacts) {
            // 处理桌宠互动行为
            InteractionHandler.handleInteraction(interact)
            // 获取下一个行为的触发时间
            Live2DInteractManager.getInstance().updateNextTime(interact)
            GameCore.LOGGER.debug("触发桌宠互动：type = " + interact.type + " , content = " + interact.content)
        }
        // This runs once after every item's next time has been updated, so the next task is
        // scheduled from those new times.
        Live2DInteractManager.getInstance().createNextTask()
    }
}
