// Stand-in for android.app.wallpaper.WallpaperDescription (API 36, absent from android-all 15):
// Robolectric 4.18's ShadowWallpaperManager names it in its methods, so WallpaperManager cannot
// load at sdk=35 without it. Nothing here creates one.
package android.app.wallpaper;

/**
 * Declares no members; code that only names the type in its signatures needs nothing more.
 */
public final class WallpaperDescription {
}
