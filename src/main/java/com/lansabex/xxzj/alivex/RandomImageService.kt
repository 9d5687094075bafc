/*
 * Provides a started, unbound service whose create, start and destroy steps only write debug log
 * lines tagged with its name.
 */
package com.lansabex.xxzj.alivex

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.belrozo.game.core.GameCore

class RandomImageService : Service() {
    private val TAG = "RandomImageService"

    override fun onCreate() {
        super.onCreate()
        GameCore.LOGGER.debug("$TAG onCreate")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        GameCore.LOGGER.debug("$TAG onStartCommand")
        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        GameCore.LOGGER.debug("$TAG onDestroy")
    }
}
