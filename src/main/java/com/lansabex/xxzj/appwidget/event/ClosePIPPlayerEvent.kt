/*
 * An event type whose single Int has a default value, so it can be built with no arguments.
 */
package com.lansabex.xxzj.appwidget.event

data class ClosePIPPlayerEvent(val test: Int = 0)
