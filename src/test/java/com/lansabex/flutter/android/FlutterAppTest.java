/*
 * Boots the application under Robolectric in two setups chosen per test through @Config: the main
 * process on a first start, and a process whose name ends in :push. The main-process test checks
 * the engine group, the base engine's entrypoint, the config file and the registered receivers. It
 * also checks that running the started services brings up LocalService with the background engine
 * and its channels. The other-process test allows only widget-update receivers and no started
 * service.
 */
package com.lansabex.flutter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belrozo.hybrid.flutter.core.StaticObj;
import com.lansabex.xxzj.alive.service.LocalService;
import com.lansabex.xxzj.appwidget.RendererTask;
import com.telvifen.demo.JniBridgeJava;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import io.flutter.embedding.engine.FlutterEngine;

/** A1: FlutterApp.onCreate in the main process. */
@RunWith(RobolectricTestRunner.class)
public class FlutterAppTest {

    /** The first start of a process: no Live2D bridge context yet (TestApp drops the engines). */
    public static class FirstStartApp extends TestApp {
        @Override
        public void onCreate() {
            // The bridge context is cleared before super.onCreate, so the app starts as if none
            // had been set.
            JniBridgeJava.SetContext(null);
            super.onCreate();
        }
    }

    @Test
    @Config(application = FirstStartApp.class)
    public void startBuildsEnginesReceiversAndKeepAliveService() {
        assertNotNull(StaticObj.INSTANCE.getENGINE_GROUP());
        assertEquals("main", Host.engine("base").getDartExecutor().getDartEntrypoint().dartEntrypointFunctionName);
        assertNotNull(JniBridgeJava.LoadFile(com.belrozo.game.core.GameCore.CONFIG_FILE));
        Set<String> receivers = new TreeSet<>();
        // Simple class names go into a sorted set, so a failure message lists the receivers in a
        // stable order.
        shadowOf(Host.app()).getRegisteredReceivers().forEach(w -> receivers.add(w.broadcastReceiver.getClass().getSimpleName()));
        assertTrue(receivers.toString(), receivers.containsAll(Arrays.asList(
                "BatteryBroadcastReceiver", "HeadsetBroadcastReceiverJava", "LockscreenBroadcastReceiver")));

        // Robolectric does not run started services itself; runStarted creates them, and the last
        // one created must be LocalService.
        Host.runStarted();
        Object service = Host.RUNNING.get(Host.RUNNING.size() - 1);
        assertTrue(service instanceof LocalService);
        FlutterEngine bg = Host.engine("bg");
        assertEquals("backgroundMain", bg.getDartExecutor().getDartEntrypoint().dartEntrypointFunctionName);
        assertTrue(bg.getDartExecutor().getChannels().containsAll(Arrays.asList(
                "BRIDGE_MESSAGE_CHANNEL", "WIDGET_RENDERER_CHANNEL", "starry_native")));
        // The running service must be the instance RendererTask holds as its context.
        assertSame(service, RendererTask.Companion.getMContext());
    }

    /** An app process other than the main one (e.g. a ":push" process). */
    public static class OtherProcessApp extends TestApp {
        @Override
        public void onCreate() {
            // The process name is set before super.onCreate so that the app sees a non-main
            // process.
            ShadowApplication.setProcessName(getPackageName() + ":push");
            super.onCreate();
        }
    }

    @Test
    @Config(application = OtherProcessApp.class)
    public void otherProcessesSetUpNothing() {
        // Every registered receiver must listen for widget updates; having no receivers also
        // passes.
        shadowOf(Host.app()).getRegisteredReceivers().forEach(w -> assertTrue(w.intentFilter.hasAction(
                android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE)));
        // No service was started at all.
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }
}
