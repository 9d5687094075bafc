/*
 * Base activity for widget configuration. onCreate reads the widget id from the launching intent,
 * stores it as bindId and passes it, with the subclass's size label, to ConfigureFactory. The
 * action it returns then starts the main activity. The activity stays registered on EventBus for
 * its whole life and forwards each AppWidgetBindingEvent to that action. Subclasses supply only
 * the size.
 */
package com.lansabex.xxzj.appwidget.configure

import android.appwidget.AppWidgetManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrozo.game.core.GameCore
import com.lansabex.xxzj.appwidget.configure.factory.ConfigureFactory
import com.lansabex.xxzj.appwidget.configure.factory.IConfigureAction
import com.lansabex.xxzj.appwidget.event.AppWidgetBindingEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 组件配置的入口类
 */
abstract class BaseConfigureActivity : AppCompatActivity() {

    /**
     * 组件绑定的id
     */
    protected var bindId: Int = -1

    /**
     * 配置actionHandler
     */
    private var configure: IConfigureAction? = null

    /**
     * 获取小组件的尺寸
     */
    abstract fun getAppWidgetSize(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before the id check, so unregister in onDestroy still balances it
        // on the early-finish path.
        EventBus.getDefault().register(this)
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA=========BaseConfigureActivity==onCreate======1111=====")
        // -1 is the default when the extra is missing; apply stores the value in bindId and let
        // receives the same value as it.
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
            .apply {
                bindId = this
            }.let {
                if (it == -1) {
                    GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA=========BaseConfigureActivity==onCreate======22222=====")
                    finish()
                    // This non-local return leaves onCreate, so the factory call and the last log
                    // are skipped.
                    return
                }
                // Inside let, this is still the activity, and it is passed as the first argument.
                configure = ConfigureFactory.obtainConfigureFactory(this, it, getAppWidgetSize())
                configure?.startMainActivity()
            }

        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA=========BaseConfigureActivity==onCreate======33333=====")

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppWidgetBind(event: AppWidgetBindingEvent) {
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA接收到绑定消息，从组件列表托出来的组件: bindId=${event.bindId} , uniqueId=${event.uniqueId}")
        configure?.onReceiveAppWidgetBindEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA=========BaseConfigureActivity==onWindowFocusChanged===========$hasFocus")
    }

    override fun onResume() {
        super.onResume()
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA========BaseConfigureActivity===onResume===========")
    }

    override fun onPause() {
        super.onPause()
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA========BaseConfigureActivity===onPause===========")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA========BaseConfigureActivity===onBackPressed===========")
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        GameCore.LOGGER.info("AAAAAAAAAAAAAAAAAAA========BaseConfigureActivity===onDestroy===========")
        super.onDestroy()
    }
}
