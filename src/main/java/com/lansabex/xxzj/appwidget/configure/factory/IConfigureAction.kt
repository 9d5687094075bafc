/*
 * The contract each ROM-specific configure adapter implements: start the main app, then react to
 * the bind event.
 */
package com.lansabex.xxzj.appwidget.configure.factory

import com.lansabex.xxzj.appwidget.event.AppWidgetBindingEvent

interface IConfigureAction {

    fun startMainActivity()

    fun onReceiveAppWidgetBindEvent(event: AppWidgetBindingEvent)

}
