package com.norrovex.starry_native.lockscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registered at runtime by LockscreenRegistration for screen on, screen off and user present. Each
 * screen event gives the lock-screen template a chance to refresh; LockscreenManager decides
 * whether one is due.
 */
class LockscreenBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        LockscreenManager.getInstance().notifyRefreshBitmap()
    }
}
