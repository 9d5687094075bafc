/*
 * Configuration activity for large widgets; it reports WIDGET_SIZE_LARGE to the base flow.
 */
package com.lansabex.xxzj.appwidget.configure

import com.lansabex.xxzj.appwidget.config.AppWidgetConfig.WIDGET_SIZE_LARGE

class Configure4x4Activity : BaseConfigureActivity() {
    override fun getAppWidgetSize(): String {
        return WIDGET_SIZE_LARGE
    }
}
