// Stands in for android.app.wallpaper.WallpaperDescription (API 36), absent from android-all 15:
// Robolectric 4.18.1's ShadowWallpaperManager names it, so WallpaperManager cannot load at sdk 35
// without it. Test class path only.
package android.app.wallpaper;

public final class WallpaperDescription {
}
