/*
 * Configuration activity for middle-size widgets; it reports WIDGET_SIZE_MIDDLE to the base flow.
 */
package com.lansabex.xxzj.appwidget.configure

import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.WIDGET_SIZE_MIDDLE

class Configure4x2Activity : BaseConfigureActivity() {
    override fun getAppWidgetSize(): String {
        return WIDGET_SIZE_MIDDLE
    }
}
