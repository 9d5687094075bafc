/*
 * Holds a process-wide flag; while it is true, BaseWidgetRenderer.onUpdate skips its boot-time
 * redraw.
 */
package com.lansabex.xxzj.appwidget.core

object BootRenderer {
    var BOOT_RENDERER = false
}
