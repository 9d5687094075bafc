/*
 * Drives RomPlugin calls through Host.bridge: the three overlay-related permission checks, a
 * manufacturer-specific path that reads a permission provider, the permission tutorial shown as
 * GuideActivity or as a floating window, setting a wallpaper from a file, and the
 * ALiveWallpaperService flow from chooser to redraw. Answers are JSON strings with code 0 on
 * success and -2 when the arguments cannot be parsed. An empty string means the real answer comes
 * later, as bridgeAnswers shows.
 */
package com.xl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.belrozo.game.core.activity.HolderActivity;
import com.belrozo.game.plugin.rom.activity.GuideActivity;
import com.belrozo.game.plugin.rom.wallpaper.alive.ALiveWallpaperService;
import com.lansabex.flutter.android.Host;
import com.lansabex.flutter.android.HostProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** B3, G2, G3 (GuideActivity): RomPlugin through the game bridge. */
@RunWith(RobolectricTestRunner.class)
public class RomPluginTest {

    /**
     * A failed and a passed permission check both carry code 0, since the check itself ran; only
     * hasPermission differs.
     */
    private static final String NO = "{\"code\":0,\"msg\":\"success\",\"data\":{\"hasPermission\":false}}";
    private static final String YES = "{\"code\":0,\"msg\":\"success\",\"data\":{\"hasPermission\":true}}";

    @Before
    public void launch() {
        Host.launch(null);
    }

    @Test
    public void permissionChecksAnswerThroughTheBridge() {
        String[] checks = {"checkFloatingPermission", "checkAllowBackgroundShowing", "checkLockScreenShowing"};
        // All three checks follow the single overlay setting and turn true together once it is
        // granted.
        for (String m : checks) assertEquals(m, NO, Host.bridge(m, "{}"));
        ShadowSettings.setCanDrawOverlays(true);
        for (String m : checks) assertEquals(m, YES, Host.bridge(m, "{}"));
        // No live wallpaper component has been chosen yet, so isUsing is false.
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"isUsing\":false}}", Host.bridge("isALiveWallpaperUsing", "{}"));
    }

    /** vivo's permission manager: one row for the app, every mode/state 0 (allowed). */
    public static class VivoPermissions extends HostProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"pkgname", "currentmode", "currentstate"});
            if (args != null && getContext().getPackageName().equals(args[0])) cursor.addRow(new Object[]{args[0], 0, 0});
            return cursor;
        }
    }

    @Test
    public void vivoChecksReadItsPermissionManagerOthersTheOverlaySetting() {
        // The provider is registered under this authority, yet the first round still fails because
        // the default manufacturer never consults it.
        Robolectric.setupContentProvider(VivoPermissions.class, "com.vivo.permissionmanager.provider.permission");
        String[] checks = {"checkFloatingPermission", "checkAllowBackgroundShowing", "checkLockScreenShowing"};
        for (String m : checks) assertEquals(m, NO, Host.bridge(m, "{}"));
        ShadowBuild.setManufacturer("vivo");
        // Once the manufacturer matches, all three checks pass from the provider's zero row even
        // though the overlay setting is still false.
        for (String m : checks) assertEquals(m, YES, Host.bridge(m, "{}"));
        ShadowBuild.setManufacturer("OPPO");
        // A different manufacturer falls back to the overlay setting, which stays false in this
        // test.
        assertEquals(NO, Host.bridge("checkFloatingPermission", "{}"));
    }

    @Test
    public void tutorialIsGuideActivityOnOppoAndFloatingGuideOnVivo() {
        int before = Host.RUNNING.size();
        // On the default manufacturer the tutorial opens no activity, even after 1200 ms and after
        // pending activities are started.
        Host.bridge("showPermissionTutorial", "{}");
        Host.idle(1200);
        Host.runStarted();
        assertEquals(before, Host.RUNNING.size());

        ShadowBuild.setManufacturer("OPPO");
        // Here the call answers an empty string at once, and GuideActivity appears after the
        // delay; one touch on its root view finishes it.
        assertEquals("", Host.bridge("showPermissionTutorial", "{}"));
        Host.idle(600);
        Host.runStarted();
        Activity guide = (Activity) Host.RUNNING.get(Host.RUNNING.size() - 1);
        assertTrue(guide instanceof GuideActivity);
        touch(guide.findViewById(com.xl.rom.R.id.root));
        assertTrue(guide.isFinishing());

        ShadowBuild.setManufacturer("vivo");
        // The floating guide needs the overlay permission; it is asked for twice, and after 1100
        // ms the newest window is the one holding the tips layout.
        ShadowSettings.setCanDrawOverlays(true);
        Host.bridge("showPermissionTutorial", "{}");
        Host.bridge("showPermissionTutorial", "{}");
        Host.idle(1100);
        List<View> windows = windows();
        View floating = windows.get(windows.size() - 1);
        assertNotNull(floating.findViewById(com.xl.rom.R.id.ll_tips));
        // the second guide replaced the first: one touch leaves none
        touch(floating);
        assertEquals("[]", Host.windows().toString());
    }

    private static List<View> windows() {
        // The shadow window manager lists every view added as a window, newest last.
        return ((ShadowWindowManagerImpl) Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void touch(View view) {
        // A single ACTION_DOWN at (1,1) stamped with the current time is enough to dismiss either
        // guide; no up event follows.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static File picture(String name) throws Exception {
        // Writes an 8x8 PNG under the external files directory for use as the wallpaper source.
        File file = new File(Host.app().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void setWallpaperByRomHandsTheFileProviderUriToTheCropper() throws Exception {
        File file = picture("wp.png");
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":true}", Host.bridge("setWallpaperByRom", "{\"wallpaperPath\":\"" + file + "\"}"));
        // The path is accepted and the system wallpaper comes out 8 pixels wide, matching the
        // picture.
        assertEquals(8, shadowOf(WallpaperManager.getInstance(Host.app())).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // A bare JSON string instead of an object fails parsing and answers -2.
        assertEquals("{\"code\":-2,\"msg\":\"数据解析失败\"}", Host.bridge("setWallpaperByRom", "\"\""));
    }

    /** A surface that counts the frames posted to it. */
    static class Surface1 implements SurfaceHolder {
        /**
         * Incremented by each unlockCanvasAndPost, so it counts the frames the engine draws.
         */
        int frames;
        final Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        public void addCallback(Callback c) { }
        public void removeCallback(Callback c) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int w, int h) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean on) { }
        public Canvas lockCanvas() { return canvas; }
        public Canvas lockCanvas(Rect dirty) { return canvas; }
        public void unlockCanvasAndPost(Canvas c) { frames++; }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 4, 4); }
        public Surface getSurface() { return null; }
    }

    @Test
    public void aliveWallpaperIsChosenThenRedrawnOnEachNewPicture() throws Exception {
        assertEquals("{\"code\":-2,\"msg\":\"数据解析失败\"}", Host.bridge("setALiveWallpaper", "\"\""));
        int before = Host.RUNNING.size();
        // The call waits on the chooser: it answers empty now, and only after the holder receives
        // RESULT_OK does the success answer arrive and the holder finish.
        assertEquals("", Host.bridge("setALiveWallpaper", "{\"path\":\"" + picture("a.png") + "\"}"));
        HolderActivity holder = (HolderActivity) Host.RUNNING.get(before);
        Intent chooser = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        shadowOf(holder).receiveResult(chooser, Activity.RESULT_OK, null);
        Host.idle(0);
        assertEquals("{\"code\":0,\"msg\":\"success\"}", Host.bridgeAnswers());
        assertTrue(holder.isFinishing());

        // The user picked this wallpaper: its engine draws the picture, and redraws on a new one.
        shadowOf(Host.app()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // The permission grant lets the shadow WallpaperManager accept the component, after which
        // isALiveWallpaperUsing reports true.
        WallpaperManager.getInstance(Host.app()).setWallpaperComponent(new ComponentName(Host.app(), ALiveWallpaperService.class));
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":{\"isUsing\":true}}", Host.bridge("isALiveWallpaperUsing", "{}"));
        WallpaperService.Engine engine = Robolectric.setupService(ALiveWallpaperService.class).onCreateEngine();
        Surface1 surface = new Surface1();
        // Creating the engine and its surface draws the current picture once.
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        assertEquals(1, surface.frames);
        // A new picture set through the bridge is redrawn at once by the running engine, giving a
        // second frame.
        assertEquals("{\"code\":0,\"msg\":\"success\"}", Host.bridge("setALiveWallpaper", "{\"path\":\"" + picture("b.png") + "\"}"));
        assertEquals(2, surface.frames);
        engine.onDestroy();
    }
}
