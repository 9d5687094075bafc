/*
 * Exercises the widget renderer channel end to end on a simulated launcher: placing or pinning a
 * widget, saving its template from Dart, rendering its bitmap on the bg engine, and turning the
 * template's layout tree into click areas. Host.widget and launcher() play the home screen's part.
 * saveTemplate, template and render make the Dart calls, while widgetView, taps, ids and bound
 * inspect what the launcher shows and what is bound.
 */
package com.lansabex.xxzj.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.lansabex.flutter.android.Host
import com.lansabex.xxzj.appwidget.configure.Configure2x2Activity
import com.lansabex.xxzj.appwidget.core.WidgetRenderer2x2
import com.lansabex.xxzj.appwidget.core.WidgetRenderer4x2
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.middleware.MiddleActivity
import com.lansabex.xxzj.utils.Utils
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C1-C3 and D4: the widget channel from saveTemplate to the rendered, tappable widget. */
@RunWith(RobolectricTestRunner::class)
class WidgetChannelTest {
    @Before
    fun start() = startWidgets()

    @After
    fun stop() = stopTimer()

    @Test
    fun saveTemplateWithBindIdBindsThePlacedWidgetAndFinishesItsConfigure() {
        // Placing returns "widget ID". The placement also leaves a Configure2x2Activity running
        // and sends one openViewByIntent with size "小" for the new id.
        val id = Host.widget("place", WidgetRenderer2x2::class.java.name).removePrefix("widget ").toInt()
        val configure = Host.RUNNING.filterIsInstance<Configure2x2Activity>().last()
        assertEquals(1, Host.toDart("fg $CHANNEL openViewByIntent {\"bindId\":$id,\"size\":\"小\"").size)

        assertEquals("success", saveTemplate(template(1001), id).kind)
        assertTrue(Utils.getBindingFile()!!.contains("{\"bindId\":$id,\"size\":\"小\",\"type\":\"clock\",\"wid\":\"w1001\",\"uniqueId\":1001"))
        // the configure's start went to the running (singleTask) MainActivity: one bind reaches Dart
        assertEquals(1, Host.toDart("fg $CHANNEL appWidgetBindShortcut {\"bindId\":$id,").size)
        assertFalse(Host.toDart("bg $CHANNEL UpdateTemplateView {\"bindId\":$id,\"wid\":\"w1001\"").isEmpty())
        assertTrue(configure.isFinishing)
        // The configure's result has to carry RESULT_OK and the widget id in EXTRA_APPWIDGET_ID;
        // both are compared as one pair.
        assertEquals(Activity.RESULT_OK to id, shadowOf(configure).resultCode to shadowOf(configure).resultIntent.getIntExtra(EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun saveTemplateWithoutBindIdPinsAndTheNextUpdateBindsTheShortcut() {
        // With nothing placed, saving a "中" template pins a 4x2 widget instead, and the binding
        // stays empty until the launcher's update reaches the app.
        Host.widget("pin", "")
        saveTemplate(template(2002, size = "中"))
        val pinned = ids(WidgetRenderer4x2::class.java).single()
        assertTrue(bound().isEmpty())
        Host.widget("update", "")
        assertEquals(listOf(pinned), bound())
        // The update consumes the pending shortcut, so the pinned widget is bound only once.
        assertNull(AppWidgetMgr.getInstance().getShortcut())
        assertFalse(Host.toDart("fg $CHANNEL appWidgetBindShortcut {\"bindId\":$pinned,\"size\":\"中\"").isEmpty())

        // the uniqueId is bound now: a second save updates that widget instead of pinning another
        Host.TO_DART.clear()
        saveTemplate(template(2002, size = "中"))
        assertEquals(listOf(pinned), ids(WidgetRenderer4x2::class.java))
        assertFalse(Host.toDart("fg $CHANNEL appWidgetBindShortcut {\"bindId\":$pinned,").isEmpty())
        // params that parse to nothing end the call
        Host.TO_DART.clear()
        saveTemplate("")
        assertTrue(Host.TO_DART.isEmpty())
    }

    @Test
    fun updateTemplateByTypeBringsOnlyThatTypeForward() {
        // Three bound widgets, two of them of type clock; only 11 and 12 get due times, both 600 s
        // ahead.
        for ((id, type) in listOf(11 to "clock", 12 to "photo", 13 to "clock")) {
            AppWidgetMgr.getInstance().saveAppWidgetData(Host.app(), AppWidgetData(id, "小", type, "w$id", id.toLong()))
        }
        RendererTask.avalidRefreshTime[11] = RendererTask.setTime(600)
        RendererTask.avalidRefreshTime[12] = RendererTask.setTime(600)
        // Only clock widgets that are already scheduled are pulled forward, to within about 3 s.
        // 13 gets no entry, and photo widget 12 keeps its 600 s time.
        Host.call("fg", CHANNEL, "updateTemplateByType", mapOf("type" to "clock"))
        assertTrue(RendererTask.avalidRefreshTime[11]!!.before(RendererTask.setTime(3, 1)))
        assertTrue(RendererTask.avalidRefreshTime[12]!!.after(RendererTask.setTime(500)))
        assertFalse(RendererTask.avalidRefreshTime.containsKey(13))
    }

    @Test
    fun backgroundRenderPutsTheBitmapIntoEveryWidgetOfTheUniqueId() {
        // Two widgets bound to the same uniqueId 3003, so one render has to reach both.
        val ids = launcher().createWidgets(WidgetRenderer2x2::class.java, R.layout.layout_widget_size_2x2, 2)
        ids.forEach { saveTemplate(template(3003), it) }
        Host.TO_DART.clear()
        // a uniqueId bound to no widget, or a length other than the buffer's, renders nothing
        Host.call("bg", CHANNEL, "updateBitmap", mapOf("uniqueId" to 3004, "wid" to "w", "width" to 10, "height" to 10))
        assertTrue(Host.TO_DART.isEmpty())
        render(3003, template(3003), 300, 150, forceUpdate = false, length = 399)
        assertEquals(View.VISIBLE, widgetView<View>(ids[0], R.id.iv_default).visibility)

        // With a matching length, 300 x 150 pixels at 4 bytes each give the 180000 seen in the
        // update, and the bitmap goes into every widget of the uniqueId.
        render(3003, template(3003), 300, 150, forceUpdate = false)
        val update = Host.toDart("bg $CHANNEL UpdateTemplateView {\"bindId\":${ids[1]},\"wid\":\"w3003\",\"uniqueId\":3003,\"handle\":").last()
        assertTrue(update.endsWith(",\"length\":180000}") && !update.contains("\"handle\":-1"))
        for (id in ids) {
            val snap = (widgetView<ImageView>(id, R.id.iv_widget_snap).drawable as BitmapDrawable).bitmap
            assertEquals(300 to 150, snap.width to snap.height)
            assertEquals(View.INVISIBLE, widgetView<View>(id, R.id.iv_default).visibility)
            // No click areas are found on either widget after this render.
            assertTrue(taps(launcher().getViewFor(id)).isEmpty())
        }
    }

    @Test
    fun clickAreasFollowTheLayoutTreeAndOpenTheirTargets() {
        // A vertical root holds a horizontal "打开" area of weight 2, split into "场所码" and a
        // weight-0 "乘车码", followed by a "行程码" area of weight 3.
        val layouts = """[{"o":"垂直","weight":1,"layouts":[{"o":"水平","weight":2,"e":"打开","layouts":
            [{"o":"垂直","weight":1,"e":"场所码"},{"o":"垂直","weight":0,"e":"乘车码"}]},{"o":"垂直","weight":3,"e":"行程码"}]}]"""
        val id = launcher().createWidget(WidgetRenderer2x2::class.java, R.layout.layout_widget_size_2x2)
        saveTemplate(template(5005, layouts = layouts), id)
        render(5005, template(5005, layouts = layouts), 20, 20, forceUpdate = true)

        val root = widgetView<ViewGroup>(id, R.id.event_container).getChildAt(0) as LinearLayout
        val (open, tour) = (0..1).map { root.getChildAt(it) as LinearLayout }
        val place = open.getChildAt(0) as LinearLayout
        // a vertical parent weights its children's height (h0), a horizontal one their width (w0)
        assertEquals(listOf(1, 0, 1, 1), listOf(root, open, tour, place).map { it.orientation })
        assertEquals(listOf(0, 0, 0), listOf(open.layoutParams.height, tour.layoutParams.height, place.layoutParams.width))
        // Weights come straight from the JSON, and the weight-0 "乘车码" area becomes the empty_view
        // checked next rather than a weighted area.
        assertEquals(listOf(2f, 3f, 1f), listOf(open, tour, place).map { (it.layoutParams as LinearLayout.LayoutParams).weight })
        assertEquals(R.layout.empty_view, open.getChildAt(1).sourceLayoutResId)

        // "打开" keeps no tap of its own: the container opens the app, the others MiddleActivity
        assertEquals(listOf(root.parent, place, tour), taps(launcher().getViewFor(id)))
        (root.parent as View).performClick()
        val main = shadowOf(Host.app()).nextStartedActivity
        // The container's tap starts MainActivity with intent type 1, the same widget-tap form
        // that MainActivityTest sends, and its params carry bindId, size, wid, uniqueId and type.
        assertEquals("com.lansabex.flutter.android.MainActivity" to 1, main.component!!.className to main.getIntExtra("intent_type_params", 0))
        assertEquals("{\"bindId\":$id,\"size\":\"小\",\"wid\":\"w5005\",\"uniqueId\":5005,\"type\":1}", main.getStringExtra("intent_key_aw_params"))
        tour.performClick()
        val middle = shadowOf(Host.app()).nextStartedActivity
        assertEquals(MiddleActivity::class.java.name, middle.component!!.className)
        assertEquals("行程码" to "支付宝", middle.getStringExtra("app_widget_middle_event") to middle.getStringExtra("app_widget_middle_event_params"))

        // two areas with one event share a PendingIntent, which stays valid for the first area too
        val twice = """[{"o":"水平","weight":1,"layouts":[{"o":"垂直","weight":1,"e":"行程码"},{"o":"垂直","weight":1,"e":"行程码"}]}]"""
        render(5005, template(5005, layouts = twice), 20, 20, forceUpdate = true)
        // taps lists the container first, so index 1 is the first of the two "行程码" areas.
        taps(launcher().getViewFor(id))[1].performClick()
        assertEquals(MiddleActivity::class.java.name, shadowOf(Host.app()).nextStartedActivity?.component?.className)
    }
}
