/*
 * Starts MiddleActivity with an event name and its params as extras, then checks the intent it
 * starts next and that it always finishes. tap wraps one such launch and returns Robolectric's
 * next started activity, or null when nothing was started.
 */
package com.lansabex.xxzj.middleware

import android.content.Intent
import com.lansabex.flutter.android.Host
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** D5: MiddleActivity opens the event's target (WeChat absent here) and always finishes. */
@RunWith(RobolectricTestRunner::class)
class MiddleActivityTest {
    private fun tap(event: String?, params: String?): Intent? {
        // Either extra may be null, which is how the missing-event and missing-params cases are
        // built.
        val intent = Intent(Host.app(), MiddleActivity::class.java)
            .putExtra("app_widget_middle_event", event).putExtra("app_widget_middle_event_params", params)
        assertTrue(Robolectric.buildActivity(MiddleActivity::class.java, intent).setup().get().isFinishing)
        // nextStartedActivity also takes the intent off Robolectric's queue, so each tap sees only
        // what its own launch started.
        return shadowOf(Host.app()).nextStartedActivity
    }

    @Test
    fun eachEventOpensItsTargetAndTheActivityFinishes() {
        val scanner = tap("场所码", "微信")!!
        assertEquals("com.tencent.mm/.ui.LauncherUI", scanner.component!!.flattenToShortString())
        assertTrue(scanner.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false))
        assertEquals("alipayqr://platformapi/startapp?saId=200011235", tap("乘车码", "支付宝")!!.dataString)
        assertEquals("alipayqr://platformapi/startapp?appId=2021002170600786", tap("行程码", null)!!.dataString)

        // the WeChat mini program needs WeChat: the health code falls back to its Alipay link
        assertNull(tap("行程码", "微信"))
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        // Params may be a JSON object; of its fields, only alipayUrl shows up here, as the started
        // intent's data.
        assertEquals("alipays://hc", tap("健康码", "{\"alipayUrl\":\"alipays://hc\",\"originalId\":\"gh_hc\",\"url\":\"pages/hc\"}")!!.dataString)
        // Without params this event starts nothing, and a null event starts nothing either, yet
        // tap has checked that the activity finishes in both cases.
        assertNull(tap("健康码", null))
        assertNull(tap(null, null))
    }
}
