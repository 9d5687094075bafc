/*
 * Clears every static singleton that the app's start would otherwise reuse from an earlier test,
 * then runs FlutterApp's normal start, so each test's engines, event bus, settings store and
 * refresh timer are built anew.
 */
package com.lansabex.flutter.android;

import com.belrozo.hybrid.flutter.core.BackgroundEngine;
import com.belrozo.hybrid.flutter.core.StaticObj;
import com.lansabex.xxzj.appwidget.RendererTask;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as each test's new process starts it (robolectric.properties names it): Robolectric
 * makes a new Application per test but keeps static state in one JVM, so the process-wide state
 * the app builds at its start (engines, event bus, settings store, refresh timer) is dropped first.
 */
public class TestApp extends FlutterApp {
    @Override
    public void onCreate() {
        // A renamed or missing field throws here, which stops the test instead of letting stale
        // state carry over.
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Field bg = BackgroundEngine.class.getDeclaredField("engine");
            bg.setAccessible(true);
            bg.set(null, null);
            java.lang.reflect.Field sp = com.belrozo.game.core.utils.SPUtils.class.getDeclaredField("instance");
            sp.setAccessible(true);
            sp.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MainActivity.Companion.setEngine(null);
        StaticObj.INSTANCE.setENGINE_GROUP(null);
        StaticObj.INSTANCE.setEngineBase(null);
        // A timer left over from the previous test would keep running alongside the new one, so it
        // is cancelled before the refresh times are cleared.
        if (RendererTask.Companion.getMTimer() != null) RendererTask.Companion.getMTimer().cancel();
        RendererTask.Companion.getAvalidRefreshTime().clear();
        Host.TO_DART.clear();
        Host.RUNNING.clear();
        // Runs last, so the app's start sees only the cleared state.
        super.onCreate();
    }
}
