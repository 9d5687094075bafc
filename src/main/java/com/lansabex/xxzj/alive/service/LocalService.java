package com.lansabex.xxzj.alive.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lansabex.xxzj.alivex.AbsAliveService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The keep-alive service. Each registered AbsAliveService is kept once and gets this service's
 * onCreate, onStartCommand and onDestroy; the system calls those on the main thread.
 */
public class LocalService extends Service {

    private static final CopyOnWriteArrayList<AbsAliveService> ALIVE_SERVICES = new CopyOnWriteArrayList<>();

    public static void registerAliveService(AbsAliveService service) {
        if (service != null) {
            ALIVE_SERVICES.addIfAbsent(service);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (AbsAliveService service : ALIVE_SERVICES) {
            service.onCreate(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (AbsAliveService service : ALIVE_SERVICES) {
            service.onStartCommand(this, intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (AbsAliveService service : ALIVE_SERVICES) {
            service.onDestroy(this);
        }
        super.onDestroy();
    }
}
