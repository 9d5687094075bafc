/*
 * Reacts to battery-change broadcasts by showing a pet speech tip in two cases: the phone reaches
 * 100% while plugged in, or drops to 20% or 10% while unplugged. handleInteraction filters the
 * broadcast and keeps the last level in shared object state. showLive2DInteraction takes the tip
 * text from the first BATTERY entry in the manager's special interactions.
 */
package com.norrovex.starry_native.live2d.interact

import android.content.Context
import android.content.Intent
import android.os.BatteryManager

import com.belrozo.game.core.GameCore
import com.norrovex.starry_native.live2d.entity.Live2DInteractListEntity
import com.norrovex.starry_native.live2d.window.Live2DWindowManager

import java.util.Random

object BatteryInteractionHandler {

    /**
     * Last level acted on, with -1 meaning none yet. A broadcast at the same level returns early,
     * so each tip fires once per level change: at 20% unplugged the tip shows, and a later
     * broadcast still at 20% is ignored.
     */
    private var lastLevel = -1

    /**
     * 处理电池变化广播
     */
    fun handleInteraction(context: Context, intent: Intent?) {
        val enable = Live2DInteractManager.getInstance().interactEntity?.batteryEnable
        if (intent == null || enable != true) return
        // 获取充电状态
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val isCharging =
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        // 获取当前电量百分比
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        // A missing EXTRA_LEVEL yields -1 and is skipped without updating lastLevel.
        if (level == -1 || level == lastLevel) return

        // 处理满电量且在充电时，解绑充电线
        if (level == 100 && isCharging) showLive2DInteraction(false)
        // 处理电量20%或10%提示充电
        if (!isCharging && (level == 20 || level == 10)) showLive2DInteraction(true)
        lastLevel = level
        GameCore.LOGGER.info("BatteryInteractionHandler --> 当前电量 ：$level , 是否在充电：$isCharging")
    }

    /**
     * 电池相关桌宠交互行为提示
     * @param lowBattery 是否电量不足
     */
    fun showLive2DInteraction(lowBattery: Boolean) {
        val list = Live2DInteractManager.getInstance().specialInteracts
        if (list.isNullOrEmpty()) return
        var entity: Live2DInteractListEntity? = null
        for (interact in list) {
            if (interact?.type == InteractionType.BATTERY) {
                entity = interact
                break
            }
        }
        if (entity == null) return
        val resultTip = mutableListOf<String>()
        // Only tips with the matching prefix are kept, with the prefix stripped; for example
        // "low#abc" becomes "abc" on a low-battery call. If no tip matches, nothing is shown.
        for (tip in entity.content) {
            if (lowBattery) {
                if (tip.startsWith("low#")) {
                    resultTip.add(tip.replaceFirst("low#", ""))
                }
            } else {
                if (tip.startsWith("full#")) {
                    resultTip.add(tip.replaceFirst("full#", ""))
                }
            }
        }
        if (resultTip.isEmpty()) return
        // 在有效提示中随机选择一条
        Live2DWindowManager.getInstance().showInteractionText(resultTip[Random().nextInt(resultTip.size)])
    }
}
