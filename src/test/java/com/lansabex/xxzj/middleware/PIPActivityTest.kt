/*
 * Time runs on the main looper's clock, which Host.idle advances so that the switch to
 * picture-in-picture and the end of the video happen inside the test. The player is taken as the
 * last entry of Host.RUNNING right after the bridge message, so nothing else may start between the
 * two.
 */
package com.lansabex.xxzj.middleware

import com.lansabex.flutter.android.Host
import com.lansabex.xxzj.appwidget.R
import com.lansabex.xxzj.appwidget.event.ClosePIPPlayerEvent
import com.lansabex.xxzj.view.MovieView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** D6: the guide video plays in picture-in-picture, its action pauses and plays it, it ends offering Play; ClosePIPPlayerEvent closes it. */
@RunWith(RobolectricTestRunner::class)
class PIPActivityTest {
    @Test
    fun guideVideoPlaysInPictureInPicture() {
        Host.launch(null)
        Host.message("fg", "BRIDGE_MESSAGE_CHANNEL", "{\"callNativeMethod\":\"playPIPVideo\",\"nativeCallbackMethod\":[\"cb\"]}")
        val pip = Host.RUNNING.last() as PIPActivity
        val movie = pip.findViewById<MovieView>(R.id.movie)
        assertTrue(movie.isPlaying)
        // The mode is checked only after 100 ms of idle time.
        Host.idle(100)
        assertTrue(pip.isInPictureInPictureMode)
        assertEquals("Pause", Host.pipAction(pip).title)
        Host.pressPip()
        assertFalse(movie.isPlaying)
        assertEquals("Play", Host.pipAction(pip).title)
        Host.pressPip()
        assertTrue(movie.isPlaying)
        // 2000 ms is expected to run past the end of the video, after which the action offers Play
        // again.
        Host.idle(2000)
        assertFalse(movie.isPlaying)
        assertEquals("Play", Host.pipAction(pip).title)

        EventBus.getDefault().post(ClosePIPPlayerEvent())
        // Idling with zero time runs what is already queued on the main looper before the check.
        Host.idle(0)
        assertTrue(pip.isFinishing)
    }
}
