/*
 * Top-level helpers the widget tests share. startWidgets resets the app and the widget manager's
 * static state before each test, and template builds the JSON a template is saved as. saveTemplate
 * and render send that JSON over CHANNEL, in the same two call groups the tests use. launcher,
 * ids, bound, widgetView and taps read back what the shadow AppWidgetManager and AppWidgetMgr
 * hold. Only startWidgets sets mainActivity, so a test must call it before reading that field.
 */
package com.lansabex.xxzj.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.view.View
import android.view.ViewGroup
import com.lansabex.flutter.android.Host
import com.lansabex.flutter.android.MainActivity
import org.robolectric.Shadows.shadowOf

// Shared by the widget tests: a clean start, templates as Dart sends them, the launcher's widgets.
const val CHANNEL = "WIDGET_RENDERER_CHANNEL"
/**
 * Holds the activity from the latest startWidgets call; as a lateinit, reading it before any call
 * throws.
 */
lateinit var mainActivity: MainActivity

/**
 * uniqueId fills both uniqueId and wid, so template(7007) gives wid "w7007". layouts is spliced in
 * unquoted, so it must already be JSON, such as "null" or an array.
 */
fun template(uniqueId: Long, size: String = "小", type: String = "clock", layouts: String = "null") =
    """{"name":"t","size":"$size","type":"$type","uniqueId":$uniqueId,"wid":"w$uniqueId","tourCodeType":"支付宝","layouts":$layouts,"refresh":600}"""

/** Launches the app (TestApp drops the engines) with no widget state left by earlier tests in this JVM. */
fun startWidgets() {
    mainActivity = Host.launch(null).get()
    Host.runStarted()
    // A timer left running by an earlier test lives on in this JVM, so it is cancelled before the
    // shared maps below are cleared.
    stopTimer()
    RendererTask.avalidRefreshTime.clear()
    AppWidgetMgr.getInstance().appWidgetEntity.appWidgets!!.clear()
    AppWidgetMgr.appWidgetViewDatas.clear()
    AppWidgetMgr.getInstance().deleteShortcut()
    // Cleared last, so anything sent to Dart during the reset above is not seen by a test's
    // Host.toDart checks.
    Host.TO_DART.clear()
}

fun stopTimer() {
    RendererTask.mTimer?.cancel()
}

fun launcher() = shadowOf(AppWidgetManager.getInstance(Host.app()))

/**
 * Compare with bound(), which lists only the ids AppWidgetMgr has saved.
 */
fun ids(provider: Class<*>) = AppWidgetManager.getInstance(Host.app()).getAppWidgetIds(ComponentName(Host.app(), provider)).toList()

fun bound() = AppWidgetMgr.getInstance().appWidgetEntity.appWidgets!!.map { it.bindId }

/**
 * When the template is not tied to a widget yet, bindId is left out of the map rather than sent as
 * null.
 */
fun saveTemplate(params: String, bindId: Int? = null) =
    Host.call("fg", CHANNEL, "saveTemplate", if (bindId == null) mapOf("params" to params) else mapOf("params" to params, "bindId" to bindId))

/** Dart's background render: updateBitmap, then updateView with the buffer's length. */
fun render(uniqueId: Long, params: String, width: Int, height: Int, forceUpdate: Boolean, length: Int = width * height * 4) {
    Host.call("bg", CHANNEL, "updateBitmap", mapOf("uniqueId" to uniqueId, "wid" to "w$uniqueId", "width" to width, "height" to height))
    // length defaults to width * height * 4, four bytes per pixel, so a 40x20 render sends 3200.
    Host.call("bg", CHANNEL, "updateView", mapOf("params" to params, "length" to length, "forceUpdate" to forceUpdate))
}

/**
 * The view is cast to whatever T the caller names, so a wrong type fails only where the result is
 * used.
 */
fun <T : View> widgetView(widgetId: Int, id: Int): T = launcher().getViewFor(widgetId).findViewById(id)

/** The views of a widget that take a tap, in view order. */
fun taps(v: View): List<View> = (if (v.hasOnClickListeners()) listOf(v) else emptyList()) +
    (if (v is ViewGroup) (0 until v.childCount).flatMap { taps(v.getChildAt(it)) } else emptyList())
