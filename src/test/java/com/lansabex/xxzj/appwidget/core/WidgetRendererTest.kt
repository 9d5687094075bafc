/*
 * Checks that a widget update run after boot redraws each saved widget from files on external
 * storage, and that a delete removes the widget from the binding. The test writes cover.png under
 * AWAssets/Conf/<uniqueId> for two widgets of different sizes and config.json for one of them. It
 * then clears BootRenderer.BOOT_RENDERER before sending the update. That flag is static, so its
 * value is captured when the test class is built and restored after each test.
 */
package com.lansabex.xxzj.appwidget.core

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.lansabex.flutter.android.Host
import com.lansabex.xxzj.appwidget.*
import com.lansabex.xxzj.appwidget.entity.AppWidgetData
import com.lansabex.xxzj.utils.Utils
import java.io.File
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** D1: the providers redraw saved widgets after a boot and forget deleted ones. */
@RunWith(RobolectricTestRunner::class)
class WidgetRendererTest {
    /**
     * Read at construction, which JUnit 4 does once per test, so stop() puts back the value seen
     * before this test changed it.
     */
    private val booted = BootRenderer.BOOT_RENDERER

    @Before
    fun start() = startWidgets()

    @After
    fun stop() {
        stopTimer()
        BootRenderer.BOOT_RENDERER = booted
    }

    @Test
    fun updateAfterBootRedrawsFromCoverAndConfigAndDeleteForgetsTheWidget() {
        val id = launcher().createWidget(WidgetRenderer4x4::class.java, R.layout.layout_widget_size_4x4)
        // The later assertions read these arguments back as bindId, size, wid and uniqueId.
        AppWidgetMgr.getInstance().saveAppWidgetData(Host.app(), AppWidgetData(id, "大", "clock", "w9", 9009))
        // a widget of another size: each provider's redraw keeps that widget's own size
        val small = launcher().createWidget(WidgetRenderer2x2::class.java, R.layout.layout_widget_size_2x2)
        AppWidgetMgr.getInstance().saveAppWidgetData(Host.app(), AppWidgetData(small, "小", "clock", "w8", 8008))
        for (uniqueId in listOf(9009, 8008)) {
            // The per-uniqueId folder is created before cover.png is written into it.
            val dir = File(Host.app().getExternalFilesDir("AWAssets/Conf"), "$uniqueId").apply { mkdirs() }
            // The bitmap is 40x20, so the size check below ties the shown snapshot to this file.
            File(dir, "cover.png").outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Only 9009 gets a config.json, holding one layout entry; 8008 is redrawn from its cover
        // alone.
        File(Host.app().getExternalFilesDir("AWAssets/Conf"), "9009/config.json").writeText(template(9009, "大", layouts = """[{"o":"水平","weight":1,"e":"行程码"}]"""))
        BootRenderer.BOOT_RENDERER = false

        // With BOOT_RENDERER false, this update is expected to redraw both widgets from disk.
        Host.widget("update", "")
        val widget = launcher().getViewFor(id)
        val cover = (widget.findViewById<ImageView>(R.id.iv_widget_snap).drawable as BitmapDrawable).bitmap
        assertEquals(40 to 20, cover.width to cover.height)
        assertEquals(listOf(R.id.widget_container, R.id.event_container), taps(widget).map { it.id })
        // Tapping the first tappable view should start an activity whose intent_key_aw_params
        // carries the saved data with type 1.
        taps(widget)[0].performClick()
        assertEquals("{\"bindId\":$id,\"size\":\"大\",\"wid\":\"w9\",\"uniqueId\":9009,\"type\":1}",
            shadowOf(Host.app()).nextStartedActivity.getStringExtra("intent_key_aw_params"))
        taps(launcher().getViewFor(small))[0].performClick()
        assertEquals("{\"bindId\":$small,\"size\":\"小\",\"wid\":\"w8\",\"uniqueId\":8008,\"type\":1}",
            shadowOf(Host.app()).nextStartedActivity.getStringExtra("intent_key_aw_params"))

        // The delete goes straight to a new provider instance through onReceive. Afterwards only
        // the small widget stays bound and the binding file no longer mentions id.
        WidgetRenderer4x4().onReceive(Host.app(), Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        assertEquals(listOf(small), bound())
        assertFalse(Utils.getBindingFile()!!.contains("\"bindId\":$id"))
    }
}
