/*
 * Configuration activity for small widgets; it reports WIDGET_SIZE_SMALL to the base flow.
 */
package com.lansabex.xxzj.appwidget.configure

import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.WIDGET_SIZE_SMALL

class Configure2x2Activity : BaseConfigureActivity() {
    override fun getAppWidgetSize(): String {
        return WIDGET_SIZE_SMALL
    }
}
