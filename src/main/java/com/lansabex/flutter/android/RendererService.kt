/*
 * Keep-alive service that starts a background engine, subscribes to EventBus for push setup data
 * and initialises push from that data. Settings received through onInitPushService are saved in
 * preferences, so that InitPushServer can restore them on each later create or start command.
 */
package com.lansabex.flutter.android

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.belrozo.game.core.utils.SPUtils
import com.belrozo.hybrid.flutter.core.BackgroundEngine
import com.google.gson.Gson
import com.lansabex.xxzj.alivex.AbsAliveService
import com.lansabex.xxzj.appwidget.RendererTask
import com.norrovex.starry_native.flutter_emas_push.FlutterEmasPushPlugin
import com.norrovex.starry_native.flutter_emas_push.services.InitPushServiceData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RendererService : AbsAliveService() {
    override fun onCreate(context: Context) {
        RendererServiceObj.context = context
        initEngine(context)
        InitPushServer(context)
    }

    override fun onStartCommand(
        context: Context,
        intent: Intent?,
        flags: Int,
        startId: Int
    ) {
        // This runs again on every start command. The unregister-then-register in initEngine keeps
        // EventBus from throwing when the service is already subscribed.
        RendererServiceObj.context = context
        initEngine(context)
        InitPushServer(context)

        // Each start command schedules the task again with a fresh delay.
        val initialDelay = RendererTask.setTime(1, 0)
        RendererTask.StartTask(context, initialDelay)
    }

    override fun onDestroy(context: Context) {
        EventBus.getDefault().unregister(this)
    }

    /**
     * 初始化推送
     */
    fun InitPushServer(context: Context) {
        val initPushData = SPUtils.getInstance().getString("init_push_data")
        // If nothing is stored yet, or the stored value is empty, push has not been configured and
        // this returns.
        if (TextUtils.isEmpty(initPushData)) {
            return
        }
        val data = Gson().fromJson(initPushData, InitPushServiceData::class.java)
        data?.let {
            FlutterEmasPushPlugin.initPush(context, it)
        }
    }

    private fun initEngine(context: Context) {
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        BackgroundEngine.initEngine(context)
    }

    /**
     * 初始化云推送信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInitPushService(data: InitPushServiceData) {
        // Returns silently if no create or start command has stored a context yet.
        val context = RendererServiceObj.context ?: return

        val initPushData = Gson().toJson(data)
        FlutterEmasPushPlugin.initPush(context, data)
        SPUtils.getInstance()
            .putString("init_push_data", initPushData)
    }
}
