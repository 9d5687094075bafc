/*
 * Tests the lock screen. saveLockscreen sets the lock wallpaper from a png and allows later screen
 * broadcasts to ask Dart for a re-render through "bg WIDGET_RENDERER_CHANNEL
 * UpdateLockTemplateView". flushLockscreenBitmap changes the wallpaper only when a background is
 * given. TestActivity previews the result. The refresh time in preferences is reset to 0 and Dart
 * messages are cleared before each test, so refresh counts start at zero.
 */
package com.norrovex.starry_native.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belrozo.game.core.utils.SPUtils;
import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.R;
import com.norrovex.starry_native.test.TestActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** E6 and C5: saveLockscreen, screen events -> UpdateLockTemplateView, flushLockscreenBitmap, TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void launch() {
        Host.launch(null);
        SPUtils.getInstance().putLong("lockscreen_refresh_time", 0);
        Host.TO_DART.clear();
    }

    private String png(int width, int height) throws Exception {
        File f = dir.newFile();
        // Writes a blank ARGB png of the given size; only its dimensions matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", f);
        return f.getPath();
    }

    private void save(long uniqueId) throws Exception {
        // The saved image is 30x60, which is why the wallpaper height is 60 below.
        String json = "{\"uniqueId\":" + uniqueId + ",\"path\":\"" + png(30, 60) + "\"}";
        assertEquals("success", Host.call("fg", "starry_native", "saveLockscreen", json).value);
    }

    private static Bitmap lockWallpaper() {
        return shadowOf(WallpaperManager.getInstance(Host.app())).getBitmap(WallpaperManager.FLAG_LOCK);
    }

    private static int refreshesAfter(String screenEvent) {
        Host.broadcast(new Intent(screenEvent));
        // Counts all refresh messages since the clear in launch, so values grow across calls.
        return Host.toDart("bg WIDGET_RENDERER_CHANNEL UpdateLockTemplateView").size();
    }

    @Test
    public void savedLockScreenIsSetRefreshedFlushedAndPreviewed() throws Exception {
        save(9);
        assertEquals(60, lockWallpaper().getHeight());
        assertEquals(1, refreshesAfter(Intent.ACTION_SCREEN_ON));
        // A refresh names the saved uniqueId, with point and length both -1.
        assertEquals("[bg WIDGET_RENDERER_CHANNEL UpdateLockTemplateView {\"uniqueId\":9,\"point\":-1,\"length\":-1}]", Host.TO_DART.toString());

        String widgets = png(36, 64);
        Host.call("bg", "WIDGET_RENDERER_CHANNEL", "flushLockscreenBitmap", Host.json("{\"widgetsSrc\":\"" + widgets + "\"}"));
        // Widgets without bgSrc leave the 60-pixel-high wallpaper in place.
        assertEquals(60, lockWallpaper().getHeight());
        Host.call("bg", "WIDGET_RENDERER_CHANNEL", "flushLockscreenBitmap",
                Host.json("{\"widgetsSrc\":\"" + widgets + "\",\"bgSrc\":\"" + png(18, 32) + "\"}"));
        Bitmap lock = lockWallpaper();
        // With an 18x32 background and 36x64 widgets, the wallpaper has the pixel count of the
        // widget image.
        assertEquals(36 * 64, lock.getWidth() * lock.getHeight());

        // getActivityInfo throws if TestActivity is not declared for the app.
        Host.app().getPackageManager().getActivityInfo(new ComponentName(Host.app(), TestActivity.class), 0);
        LockscreenManager.Companion.getInstance().startTest();
        Host.runStarted();
        TestActivity preview = (TestActivity) Host.RUNNING.get(Host.RUNNING.size() - 1);
        // The preview shows the same bitmap instance that was set as the wallpaper.
        assertSame(lock, ((BitmapDrawable) preview.findViewById(R.id.iv_bitmap).getBackground()).getBitmap());
    }

    @Test
    public void refreshAtMostHourlyUnlessNotifiedAndNotWhileCleared() throws Exception {
        save(4);
        // The stored time is 0, so the first event after saving refreshes.
        assertEquals(1, refreshesAfter(Intent.ACTION_USER_PRESENT));
        // A second event right after does not refresh again.
        assertEquals(1, refreshesAfter(Intent.ACTION_SCREEN_OFF));
        // notifyLockRefresh lets the next screen-on refresh at once.
        assertEquals("success", Host.call("fg", "starry_native", "notifyLockRefresh", null).value);
        assertEquals(2, refreshesAfter(Intent.ACTION_SCREEN_ON));
        // A last refresh 59 minutes ago blocks a new one; 61 minutes ago allows it, so refreshes
        // come at most hourly.
        SPUtils.getInstance().putLong("lockscreen_refresh_time", System.currentTimeMillis() - 59 * 60_000);
        assertEquals(2, refreshesAfter(Intent.ACTION_SCREEN_ON));
        SPUtils.getInstance().putLong("lockscreen_refresh_time", System.currentTimeMillis() - 61 * 60_000);
        assertEquals(3, refreshesAfter(Intent.ACTION_SCREEN_ON));
        // Saving again does not by itself let the next screen-on refresh.
        save(5);
        assertEquals(3, refreshesAfter(Intent.ACTION_SCREEN_ON));

        // After a clear, even a notify gives no refresh until a lock screen is saved again.
        assertEquals("success", Host.call("fg", "starry_native", "clearLockscreen", null).value);
        Host.call("fg", "starry_native", "notifyLockRefresh", null);
        assertEquals(3, refreshesAfter(Intent.ACTION_SCREEN_ON));
        save(6);
        Host.call("fg", "starry_native", "notifyLockRefresh", null);
        assertEquals(4, refreshesAfter(Intent.ACTION_SCREEN_ON));
    }
}
