/*
 * Chooses the configure-page handler for the current device ROM and offers a shared way to open
 * the app's main activity with the widget's parameters. Each adapter gets the same activity,
 * bindId and size, and the adapters call back into startMainActivity when the main app must finish
 * the setup.
 */
package com.lansabex.xxzj.appwidget.configure.factory

import android.content.ComponentName
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.belrozo.game.core.utils.RomUtils
import com.google.gson.Gson
import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.INTENT_WIDGET_TYPE
import com.lansabex.xxzj.appwidget.entity.IntentParams

class ConfigureFactory {

    companion object {

        /**
         * 组件配置页操作类
         */
        fun obtainConfigureFactory(activity: AppCompatActivity, bindId: Int, size: String): IConfigureAction = when {
            // Huawei is checked before OPPO, so a device matching both gets the Huawei adapter.
            RomUtils.isHuawei() -> HuaweiConfigureAdapter(activity, bindId, size)
            RomUtils.isOppo() -> OPPOConfigureAdapter(activity, bindId, size)
            else -> DefaultConfigureAdapter(activity, bindId, size)
        }

        fun startMainActivity(activity: AppCompatActivity, bindId: Int, size: String) {
            val params = IntentParams(bindId, size)
            val intent =
                Intent.makeMainActivity(ComponentName(activity, "com.lansabex.flutter.android.MainActivity"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("intent_type_params", INTENT_WIDGET_TYPE)
            // The bindId and size travel as one JSON string, so the receiver must parse it back
            // into IntentParams.
            intent.putExtra("intent_key_aw_params", Gson().toJson(params))
            activity.startActivity(intent)
        }
    }


}
