package com.lansabex.xxzj.alive;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lansabex.xxzj.alive.service.LocalService;

/**
 * Starts the keep-alive LocalService once per process (once per application).
 */
public class Cactus {
    private static final String TAG = "Cactus";
    private static volatile Cactus instance;

    private Context registered;

    private Cactus() {
    }

    public static Cactus getInstance() {
        if (instance == null) {
            synchronized (Cactus.class) {
                if (instance == null) {
                    instance = new Cactus();
                }
            }
        }
        return instance;
    }

    /**
     * Later calls do nothing once the service was started. A start the system refuses (background
     * start limits from API 26) is logged and may be retried by the next call.
     */
    public synchronized void register(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (registered == app) {
            return;
        }
        try {
            app.startService(new Intent(app, LocalService.class));
            registered = app;
        } catch (RuntimeException e) {
            Log.e(TAG, "start LocalService failed", e);
        }
    }
}
