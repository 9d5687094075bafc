/*
 * Drives the widget configure activities through Robolectric with ACTION_APPWIDGET_CONFIGURE
 * intents. It checks what each activity starts and what result it ends with. Each test starts from
 * startWidgets and stops the timer afterwards, because the fixture's state lives for the whole
 * JVM. The first test covers the cancelled and id-less paths. The second sets the reported
 * manufacturer to check two cases: a pinned widget that is bound at once, and a configure activity
 * that waits for saveTemplate.
 */
package com.lansabex.xxzj.appwidget.configure

import android.app.Activity
import android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.Intent
import com.lansabex.flutter.android.Host
import com.lansabex.xxzj.appwidget.*
import com.lansabex.xxzj.appwidget.core.WidgetRenderer4x2
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** D2: the configure activities open MainActivity with the widget id and end with its result. */
@RunWith(RobolectricTestRunner::class)
class ConfigureActivityTest {
    @Before
    fun start() = startWidgets()

    @After
    fun stop() = stopTimer()

    /**
     * With a null id the extra is left off entirely, which is how the id-less case is built.
     * setup() takes the activity through create, start and resume.
     */
    private fun <T : Activity> configure(cls: Class<T>, id: Int?): T {
        val intent = Intent(ACTION_APPWIDGET_CONFIGURE)
        id?.let { intent.putExtra(EXTRA_APPWIDGET_ID, it) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun configureIsCancelledWhenTheAppStopsChoosingAndEndsAtOnceWithoutAnId() {
        val activity = configure(Configure2x2Activity::class.java, 5)
        val main = shadowOf(Host.app()).nextStartedActivity
        assertEquals("com.lansabex.flutter.android.MainActivity", main.component!!.className)
        // bindId carries the configure id 5, while uniqueId -1, an empty wid and type 1 stand for
        // a widget that has no template yet.
        assertEquals("{\"bindId\":5,\"size\":\"小\",\"wid\":\"\",\"uniqueId\":-1,\"type\":1}", main.getStringExtra("intent_key_aw_params"))
        // Backing out of MainActivity without choosing is expected to finish the configure
        // activity as cancelled.
        mainActivity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        // Without EXTRA_APPWIDGET_ID the activity finishes during setup and, as the next line
        // checks, starts nothing.
        assertTrue(configure(Configure4x4Activity::class.java, null).isFinishing)
        assertNull(shadowOf(Host.app()).nextStartedActivity)
    }

    @Test
    fun huaweiBindsThePendingShortcutAndOppoEndsOnTheBind() {
        ShadowBuild.setManufacturer("HUAWEI")
        // The test expects this pending shortcut to be cleared once the configure activity for the
        // pinned id binds it.
        Host.widget("pin", "")
        saveTemplate(template(7007, size = "中"))
        val pinned = ids(WidgetRenderer4x2::class.java).single()
        val huawei = configure(Configure4x2Activity::class.java, pinned)
        assertNull(shadowOf(Host.app()).nextStartedActivity)
        assertEquals(listOf(pinned), bound())
        assertNull(AppWidgetMgr.getInstance().getShortcut())
        assertEquals(Activity.RESULT_OK to pinned, shadowOf(huawei).resultCode to shadowOf(huawei).resultIntent.getIntExtra(EXTRA_APPWIDGET_ID, 0))

        ShadowBuild.setManufacturer("OPPO")
        // Here the configure activity stays open until saveTemplate carries bindId 8, and then
        // finishes with RESULT_OK.
        val oppo = configure(Configure4x4Activity::class.java, 8)
        saveTemplate(template(8008, size = "大"), 8)
        assertTrue(oppo.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(oppo).resultCode)
    }
}
