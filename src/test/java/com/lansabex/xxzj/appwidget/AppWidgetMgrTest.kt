/*
 * Tests the binding store kept by AppWidgetMgr and one pass of RendererTask's refresh. Each test
 * starts from startWidgets and ends with stopTimer. Refresh timing is read from avalidRefreshTime,
 * which maps a bindId to the time it is next due, and is compared against setTime offsets in
 * seconds.
 */
package com.lansabex.xxzj.appwidget

import com.lansabex.flutter.android.Host
import com.lansabex.xxzj.appwidget.RendererTask.Companion.avalidRefreshTime
import com.lansabex.xxzj.appwidget.RendererTask.Companion.setTime
import com.lansabex.xxzj.appwidget.core.WidgetRenderer2x2
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The binding file AWAssets/Conf/app_widget_binding.json, and D3: RendererTask refreshing the bound widgets. */
@RunWith(RobolectricTestRunner::class)
class AppWidgetMgrTest {
    /**
     * A getter, so each use fetches the current instance instead of holding one across tests.
     */
    private val mgr get() = AppWidgetMgr.getInstance()

    @Before
    fun start() = startWidgets()

    @After
    fun stop() = stopTimer()

    @Test
    fun bindingFileRoundTripKeepsOneEntryPerBindId() {
        // Saving bindId 1 again replaces its entry and deleting 3 removes it, which leaves one
        // entry per bindId. The result is read back through a new AppWidgetMgr rather than the
        // instance that wrote it.
        mgr.saveAppWidgetData(Host.app(), AppWidgetData(1, "小", "clock", "w1", 10))
        mgr.saveAppWidgetData(Host.app(), AppWidgetData(2, "中", "photo", "w2", 20, refresh = 60))
        mgr.saveAppWidgetData(Host.app(), AppWidgetData(3, "小", "clock", null, -1))
        mgr.saveAppWidgetData(Host.app(), AppWidgetData(1, "小", "clock", "w3", 20))
        mgr.deleteAppWidgetData(Host.app(), 3)
        assertEquals(listOf(AppWidgetData(1, "小", "clock", "w3", 20), AppWidgetData(2, "中", "photo", "w2", 20, 60)),
            AppWidgetMgr().appWidgetEntity.appWidgets)
        // the newest entry of a uniqueId is the one found
        assertEquals(2, mgr.findBindId(20))
    }

    private fun run() {
        // StartTask prepares the task and run() does one pass directly instead of waiting for the
        // timer; idle(0) then delivers whatever the pass posted.
        RendererTask.StartTask(Host.app(), setTime(999))
        RendererTask().run()
        Host.idle(0)
    }

    @Test
    fun dueWidgetsAreRenderedAndWidgetsGoneForTenRunsDropped() {
        // Only placed exists on the launcher. 99 and 98 are bound without a widget, and 98 has an
        // empty wid.
        val placed = launcher().createWidget(WidgetRenderer2x2::class.java, R.layout.layout_widget_size_2x2)
        mgr.saveAppWidgetData(Host.app(), AppWidgetData(placed, "小", "clock", "w1", 1, refresh = 100))
        mgr.saveAppWidgetData(Host.app(), AppWidgetData(99, "小", "clock", "w2", 2, refresh = 0))
        mgr.saveAppWidgetData(Host.app(), AppWidgetData(98, "小", "clock", "", 3))
        run()
        // first seen: due 3 to 5 s later, nothing rendered yet
        assertTrue(Host.toDart("UpdateTemplateView").isEmpty())
        assertTrue(avalidRefreshTime[placed]!!.after(setTime(2)) && avalidRefreshTime[placed]!!.before(setTime(6, 1)))

        // Setting both due times to a second ago makes the next pass render them at once.
        avalidRefreshTime[placed] = setTime(-1)
        avalidRefreshTime[99] = setTime(-1)
        run()
        assertEquals(1, Host.toDart("bg $CHANNEL UpdateTemplateView {\"bindId\":$placed,\"wid\":\"w1\"").size)
        assertEquals(1, Host.toDart("bg $CHANNEL UpdateTemplateView {\"bindId\":99,").size)
        // next due after the widget's refresh seconds, 10 h without one
        assertTrue(avalidRefreshTime[placed]!!.after(setTime(99)) && avalidRefreshTime[99]!!.after(setTime(35999)))

        // Including these seven, 99 survives nine passes and is dropped on the tenth, while 98,
        // with its empty wid, stays bound.
        repeat(7) { run() }
        assertEquals(listOf(placed, 99, 98), bound())
        run()
        assertEquals(listOf(placed, 98), bound())
        // The placed widget is found on every pass, so its retry count stays 0.
        assertEquals(0, mgr.appWidgetEntity.appWidgets!![0].retryCount)
    }
}
