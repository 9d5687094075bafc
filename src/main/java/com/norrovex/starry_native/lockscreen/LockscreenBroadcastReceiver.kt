package com.norrovex.starry_native.lockscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belrozo.game.core.GameCore

/**
 * Registered at runtime by LockscreenRegistration. Each screen event gives the lock-screen
 * template a chance to refresh; LockscreenManager decides whether one is due.
 */
class LockscreenBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT -> {
                GameCore.LOGGER.debug("LockscreenBroadcastReceiver --> ${intent.action}")
                LockscreenManager.getInstance().notifyRefreshBitmap()
            }
        }
    }
}
