package com.lansabex.xxzj.middleware

import android.content.Intent
import android.view.SurfaceView
import com.lansabex.flutter.android.Host
import com.lansabex.xxzj.appwidget.R
import com.lansabex.xxzj.appwidget.event.ClosePIPPlayerEvent
import com.lansabex.xxzj.view.MovieView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** D6: the guide video in picture-in-picture, paused by its action and closed by ClosePIPPlayerEvent. */
@RunWith(RobolectricTestRunner::class)
class PIPActivityTest {
    @Test
    fun guideVideoPlaysInPictureInPictureUntilClosed() {
        Host.launch(null)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        Host.message("fg", "BRIDGE_MESSAGE_CHANNEL", "{\"callNativeMethod\":\"playPIPVideo\",\"nativeCallbackMethod\":[\"cb\"]}")
        val pip = Host.RUNNING.last() as PIPActivity
        val movie = pip.findViewById<MovieView>(R.id.movie)
        val surface = movie.getChildAt(0) as SurfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        assertTrue(movie.isPlaying)

        Host.idle(100)
        assertTrue(pip.isInPictureInPictureMode)
        // the system reports the mode change
        pip.onPictureInPictureModeChanged(true, pip.resources.configuration)
        Host.broadcast(Intent("media_control").setPackage(pip.packageName).putExtra("control_type", 2))
        assertFalse(movie.isPlaying)
        Host.broadcast(Intent("media_control").setPackage(pip.packageName).putExtra("control_type", 1))
        assertTrue(movie.isPlaying)

        EventBus.getDefault().post(ClosePIPPlayerEvent())
        Host.idle(0)
        assertTrue(pip.isFinishing)
    }
}
