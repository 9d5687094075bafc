/*
 * Ties the 4x4 widget to its layout and the WIDGET_SIZE_4x4 label; all behaviour is inherited from
 * BaseWidgetRenderer.
 */
package com.lansabex.xxzj.appwidget.core

import com.lansabex.xxzj.appwidget.R

class WidgetRenderer4x4 : BaseWidgetRenderer() {

    override fun getLayoutId(): Int {
        return R.layout.layout_widget_size_4x4
    }

    override fun getWidgetSize(): String {
        return WIDGET_SIZE_4x4
    }

}
