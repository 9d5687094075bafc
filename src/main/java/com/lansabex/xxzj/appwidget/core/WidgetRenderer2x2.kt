/*
 * Ties the 2x2 widget to its layout and the WIDGET_SIZE_2x2 label; all behaviour is inherited from
 * BaseWidgetRenderer.
 */
package com.lansabex.xxzj.appwidget.core

import com.lansabex.xxzj.appwidget.R

class WidgetRenderer2x2 : BaseWidgetRenderer() {

    override fun getLayoutId(): Int {
        return R.layout.layout_widget_size_2x2
    }

    override fun getWidgetSize(): String {
        return WIDGET_SIZE_2x2
    }

}
