/*
 * Makes Robolectric's wallpaper shadow behave as Android does: clear stores a null bitmap,
 * setBitmap rejects null, and getDrawable wraps the stored system wallpaper. clear goes to the
 * parent's setBitmap because this class's override would throw on the null it stores.
 */
package com.lansabex.flutter.android;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Robolectric's WallpaperManager keeps its wallpaper on clear(); Android drops it (back to the
 * default). Android throws for a null bitmap, which Robolectric takes. Its getDrawable() gives
 * nothing; Android's gives the wallpaper set.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager extends ShadowWallpaperManager {
    @Implementation
    protected void clear(int which) {
        super.setBitmap(null, null, true, which);
    }

    /** Android has no wallpaper to write for a null bitmap: it throws. */
    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        if (fullImage == null) throw new NullPointerException("fullImage");
        return super.setBitmap(fullImage, visibleCropHint, allowBackup, which);
    }

    @Implementation
    protected Drawable getDrawable() {
        // Only the system wallpaper is read, so a wallpaper set only for the lock screen gives
        // null here; the drawable is built with the application's resources.
        Bitmap set = getBitmap(WallpaperManager.FLAG_SYSTEM);
        return set == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), set);
    }
}
