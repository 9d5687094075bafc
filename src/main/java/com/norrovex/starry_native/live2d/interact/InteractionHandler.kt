package com.norrovex.starry_native.live2d.interact

import android.text.TextUtils

import com.belrozo.game.core.model.BaseResponse
import com.belrozo.game.core.net.conn.callback.INetCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrovex.starry_native.entity.WeatherInfo
import com.norrovex.starry_native.live2d.entity.Live2DInteractListEntity
import com.norrovex.starry_native.live2d.window.Live2DWindowManager
import com.norrovex.starry_native.net.NetClientManager
import com.norrovex.starry_native.uitls.SysUtils

import java.util.Random

object InteractionHandler {

    fun handleInteraction(interact: Live2DInteractListEntity) {
        // Types with no branch fall through without any action.
        when (interact.type) {
            InteractionType.TODO -> handleTodo(interact)
            InteractionType.COUNTDOWN -> handleCountdown(interact)
            InteractionType.WEATHER -> handleWeather(interact)
        }
    }

    /**
     * 处理倒数日交互行为
     */
    private fun handleCountdown(interact: Live2DInteractListEntity) {
        // content must hold at least one line, since nextInt needs a positive bound.
        val content = interact.content[Random().nextInt(interact.content.size)]
        Live2DWindowManager.getInstance().showInteractionText(content)
    }

    /**
     * 处理待办交互行为
     */
    private fun handleTodo(interact: Live2DInteractListEntity) {
        // Same rule as countdown: one random content line, and content must not be empty.
        val content = interact.content[Random().nextInt(interact.content.size)]
        Live2DWindowManager.getInstance().showInteractionText(content)
    }

    /**
     * 处理天气交互行为
     */
    private fun handleWeather(interact: Live2DInteractListEntity) {
        // 请求天气API
        NetClientManager.getInstance()
            .request("api/user/getWeather", mutableMapOf<String, String>(), object : INetCallback<String> {
                override fun onSuccess(response: String) {
                    // The TypeToken keeps the generic WeatherInfo type so Gson parses data into
                    // it. A response that did not succeed, or a null tip, shows nothing.
                    val baseResponse: BaseResponse<WeatherInfo> =
                        Gson().fromJson(
                            response,
                            object : TypeToken<BaseResponse<WeatherInfo>>() {}.type
                        )
                    if (baseResponse.isSucceed) {
                        val tip = parseWeatherTip(baseResponse.data)
                        // 显示信息
                        if (tip != null) Live2DWindowManager.getInstance().showInteractionText(tip)
                    }
                }

                // Failures are dropped silently, so no tip appears.
                override fun onFailure(code: Int, msg: String) {}
            })
    }

    /**
     * Builds "<city>今日<weather>，气温：<min>~<max>°C", plus an advice line when the weather text
     * matches. For example, weather "晴" with temperatures "3" and "9" gives "…今日晴，气温：3~9°C",
     * followed by the sunny advice on a new line.
     */
    private fun parseWeatherTip(weather: WeatherInfo?): String? {
        if (weather == null) return null
        val builder = StringBuilder()
        val list = weather.daily
        if (list.isNullOrEmpty()) return null

        // Only the first daily entry is used, as today's forecast.
        val today = list[0]
        // SysUtils.isDaytime() decides between the day and night description. An empty description
        // means no tip.
        val wea = if (SysUtils.isDaytime()) today.textDay.orEmpty() else today.textNight.orEmpty()
        if (TextUtils.isEmpty(wea)) return null

        builder.append(weather.city)
            .append("今日")
            .append(wea)
            .append("，气温：${today.tempMin + "~" + today.tempMax}°C")

        var advice = ""
        // Exact matches are tested before the contains checks, and snow before rain, so a text
        // containing both characters gets the snow advice. A text that matches nothing gets no
        // advice line.
        when {
            TextUtils.equals(wea, "晴") -> advice = "看看蓝天，享受太阳的拥抱吧！"
            TextUtils.equals(wea, "雾") -> advice = "尽量减少外出 ，如需出行记得佩戴口罩！"
            TextUtils.equals(wea, "多云") -> advice = "即使没有阳光，心情也要晴朗哦！"
            TextUtils.equals(wea, "阴") -> advice = "无论如何，阴天快乐~"
            TextUtils.equals(wea, "台风") -> advice = "狂风暴雨，尽量减少外出，如需出行要注意绕开积水路段，防止触电！"
            wea.contains("雪") -> advice = "雪天路滑，出行时要注意防滑哦~"
            wea.contains("雨") -> advice = "出门记得带伞哦~"
        }
        if (!TextUtils.isEmpty(advice)) builder.append("\n").append(advice)
        return builder.toString()
    }
}
