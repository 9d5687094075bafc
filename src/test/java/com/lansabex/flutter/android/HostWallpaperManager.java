package com.lansabex.flutter.android;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/** Robolectric's WallpaperManager keeps its wallpaper on clear(); Android drops it (back to the default). */
@Implements(WallpaperManager.class)
public class HostWallpaperManager extends ShadowWallpaperManager {
    @Implementation
    protected void clear(int which) {
        setBitmap(null, null, true, which);
    }
}
