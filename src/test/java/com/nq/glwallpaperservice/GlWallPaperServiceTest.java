/*
 * Tests the live and static wallpaper calls on WIDGET_RENDERER_CHANNEL and the GlWallPaperService
 * engine they start. Setup writes a 100x200 PNG, builds a config with an image item keyed bg and a
 * live2d item keyed pet, and clears the saved config and the pan and scale values from SPUtils.
 * startWallpaper answers success and opens the live-wallpaper chooser; Host.wallpaper then creates
 * the engine. That engine builds one renderer per config item into rendererMaps by key and is
 * reachable through the static GlWallPaperService.currentWallpaperRenderer.
 */
package com.nq.glwallpaperservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.IWallpaperEngine;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.flutter_emas_push.SPUtils;
import com.nq.glwallpaperservice.imageRenderer.ImageRenderer;
import com.nq.glwallpaperservice.live2dRenderer.Live2dWallpaperRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import io.flutter.embedding.engine.dart.DartExecutor;

/** C4 (wallpaper calls on WIDGET_RENDERER_CHANNEL) and G1 (the GlWallPaperService engine). */
@RunWith(RobolectricTestRunner.class)
public class GlWallPaperServiceTest {
    private static final String SERVICE = GlWallPaperService.class.getName();
    private static final String WRAPPER = GlWallPaperServiceWrapper.class.getName();
    private String image;
    private String config;
    private SPUtils sp;

    @Before
    public void launch() throws Exception {
        Host.launch(null);
        Host.runStarted();
        File png = new File(Host.app().getCacheDir(), "bg.png");
        ImageIO.write(new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        image = png.getPath();
        config = "{\"items\":[{\"type\":\"image\",\"key\":\"bg\",\"data\":{\"path\":\"" + image + "\"}},"
                + "{\"type\":\"live2d\",\"key\":\"pet\",\"data\":{\"scale\":1.5}}]}";
        sp = SPUtils.getInstance(Host.app());
        // These four keys hold the saved config and the pan and scale state; removing them keeps
        // one test's gestures from changing what the next one reads.
        for (String key : new String[]{"_currentConfig", "mScaleFactor", "mFocusX", "mFocusY"}) sp.remove(key);
    }

    private static DartExecutor.DartReply call(String method, Object args) {
        return Host.call("fg", "WIDGET_RENDERER_CHANNEL", method, args);
    }

    /** startWallpaper from Dart; returns the component its live-wallpaper preview offers. */
    private static String startWallpaper(String config) {
        // Called as if from Dart so the reply object can be checked after the chooser intent has
        // been taken and the looper idled.
        DartExecutor.DartReply reply = Host.engine("fg").getDartExecutor()
                .invokeMethodFromDart("WIDGET_RENDERER_CHANNEL", "startWallpaper", Map.of("config", config));
        // The started intent is captured before idling; its extra names the wallpaper component
        // the chooser will preview.
        Intent preview = shadowOf(Host.app()).getNextStartedActivity();
        Host.idle(0);
        assertEquals("success", reply.value);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        return ((ComponentName) preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName();
    }

    @Test
    public void wallpaperCallsOnTheWidgetChannel() throws Exception {
        // before any wallpaper engine runs, updates find nothing to change
        GlWallPaperService.currentWallpaperRenderer = null;
        assertEquals("success", call("updateLive2DWallpaper", Map.of("path", image, "key", "bg")).value);
        assertEquals("success", call("updateWallpaperLive2dData", Map.of("customData", "{}")).value);
        assertEquals(SERVICE, startWallpaper(config));
        // The config is reported only once an engine runs: empty after startWallpaper alone, the
        // full JSON after Host.wallpaper creates the engine.
        assertEquals("", call("getWallpaperConfig", null).value);
        IWallpaperEngine engine = Host.wallpaper(SERVICE, false);
        assertEquals(config, call("getWallpaperConfig", null).value);
        assertEquals("success", call("updateWallpaperLive2dData", Map.of("customData", "{\"useCustom\":true}")).value);
        assertEquals("success", call("updateLive2DWallpaper", Map.of("path", image, "key", "bg")).value);
        assertEquals("success", call("stopWallpaper", null).value);
        // Stopping clears the reported config back to empty.
        assertEquals("", call("getWallpaperConfig", null).value);

        WallpaperManager manager = WallpaperManager.getInstance(Host.app());
        assertEquals("success", call("startStaticWallpaper", Map.of("path", image)).value);
        // The static picture is set on the lock screen with the PNG's 200-pixel height, and
        // stopping removes it again.
        assertEquals(200, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK).getHeight());
        assertEquals("success", call("stopStaticWallpaper", null).value);
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
        // A startWallpaper without a config leaves the reply unanswered.
        assertNull(call("startWallpaper", Map.of()).kind);
        engine.destroy();
    }

    @Test
    public void engineBuildsRenderersForwardsInputAndSavesPan() throws Exception {
        startWallpaper(config);
        IWallpaperEngine engine = Host.wallpaper(SERVICE, false);
        // The map instance is kept so the test can check after destroy that releasing emptied it.
        Map<String, ?> renderers = GlWallPaperService.currentWallpaperRenderer.rendererMaps;
        assertTrue(renderers.get("bg") instanceof ImageRenderer);
        assertTrue(renderers.get("pet") instanceof Live2dWallpaperRenderer);

        // A tap (down, then the system's tap command) reaches the Live2D bridge under its own uuid.
        ShadowLog.clear();
        dispatch(engine, touch(MotionEvent.ACTION_DOWN, 100, 100));
        engine.dispatchWallpaperCommand(WallpaperManager.COMMAND_TAP, 100, 100, 0, null);
        Host.idle(0);
        assertEquals("onTransparentRegionFromNative", ShadowLog.getLogsForTag("JniBridgeJava").get(0).msg);

        // A two-finger pan right and down is saved when the gesture ends.
        dispatch(engine, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100));
        dispatch(engine, touch(MotionEvent.ACTION_MOVE, 150, 200, 350, 200));
        dispatch(engine, touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 350, 200));
        dispatch(engine, touch(MotionEvent.ACTION_UP, 150, 200));
        // The saved x offset follows the gesture and is positive, while the saved y offset comes
        // out negative even though the fingers moved down.
        assertTrue(sp.getFloat("mFocusX", 0) > 0);
        assertTrue(sp.getFloat("mFocusY", 0) < 0);
        // The fingers keep their 200-pixel spacing throughout, so the scale stays at 1.5, the
        // value given in the pet item's data.
        assertEquals(1.5f, sp.getFloat("mScaleFactor", 0), 0);

        engine.destroy();
        Host.idle(0);
        // Destroying the engine releases every renderer and empties the same map captured above.
        assertTrue(renderers.isEmpty());
    }

    @Test
    public void rendererChosenByTypeAndAMissingFieldStopsTheBuild() throws Exception {
        GLWallpaperRenderer renderer = new GLWallpaperRenderer();
        // Items build in order: the null item and the video type add nothing, and the image item
        // is built although its path does not exist, leaving two renderers keyed a and b.
        renderer.BuildRenderers(Host.app(), "{\"items\":[{\"type\":\"live2d\",\"key\":\"a\",\"data\":{}},null,"
                + "{\"type\":\"video\",\"key\":\"v\",\"data\":{}},{\"type\":\"image\",\"key\":\"b\",\"data\":{\"path\":\"/none\"}}]}");
        assertTrue(renderer.renderers.get(0) instanceof Live2dWallpaperRenderer);
        assertTrue(renderer.renderers.get(1) instanceof ImageRenderer);
        assertEquals(2, renderer.renderers.size());
        // A TreeSet sorts the keys so the comparison does not depend on the map's iteration order.
        assertEquals("[a, b]", new java.util.TreeSet<>(renderer.rendererMaps.keySet()).toString());
        renderer.ReleaseRenderers();
        // a live2d item with no data section starts all the same
        new Live2dWallpaperRenderer(Host.app(), "{\"type\":\"live2d\",\"key\":\"pet\"}").onSurfaceCreated(null, null);

        // An item without a type: the engine keeps the renderers built before it.
        String broken = config.replace("\"type\":\"live2d\",", "");
        startWallpaper(broken);
        IWallpaperEngine engine = Host.wallpaper(SERVICE, false);
        assertEquals("[bg]", GlWallPaperService.currentWallpaperRenderer.rendererMaps.keySet().toString());
        assertEquals(broken, call("getWallpaperConfig", null).value);
        engine.destroy();
    }

    @Test
    public void pinchScaleIsClampedTo0_1And10() {
        Live2dWallpaperRenderer renderer = new Live2dWallpaperRenderer(Host.app(), "{\"type\":\"live2d\",\"key\":\"pet\",\"data\":{}}");
        // Finger 1 spreads from about 1000 to 22000 pixels away, roughly twenty times the span, so
        // the saved factor stops at the upper bound; the second pinch shrinks about 200 times and
        // stops at the lower bound.
        pinch(renderer, 1000, 1100, 22000);
        assertEquals(10f, sp.getFloat("mScaleFactor", 0), 0);
        pinch(renderer, 100000, 99000, 500);
        assertEquals(0.1f, sp.getFloat("mScaleFactor", 0), 0);
        renderer.OnDestroy();
    }

    @Test
    public void chooserIsOfferedTheComponentNotInUse() throws Exception {
        startWallpaper(config);
        IWallpaperEngine first = Host.wallpaper(SERVICE, false);
        // While an engine runs on the service, a second start offers the wrapper component; once
        // both run, the service is offered again and the config is unchanged.
        assertEquals(WRAPPER, startWallpaper(config));
        IWallpaperEngine second = Host.wallpaper(WRAPPER, false);
        assertEquals(config, call("getWallpaperConfig", null).value);
        assertEquals(SERVICE, startWallpaper(config));
        first.destroy();
        second.destroy();
        Host.idle(0);
    }

    /**
     * Feeds a whole gesture straight to the renderer: finger 0 stays at x 0, finger 1 goes down at
     * from, moves to begin, then to to, and both fingers lift.
     */
    private static void pinch(Live2dWallpaperRenderer r, float from, float begin, float to) {
        r.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 500));
        r.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 500, from, 500));
        r.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500, begin, 500));
        r.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500, to, 500));
        r.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 500, to, 500));
        r.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 500));
    }

    /**
     * Idling after every event runs whatever the engine posted for it before the next event
     * arrives.
     */
    private static void dispatch(IWallpaperEngine engine, MotionEvent event) throws Exception {
        engine.dispatchPointer(event);
        Host.idle(0);
    }

    /** A touch-screen event with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x,y pairs; integer division drops an odd trailing value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the pointer index encoded in ACTION_POINTER_DOWN
            // and ACTION_POINTER_UP picks the matching finger.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
