/*
 * Contract for applying a static wallpaper from an image URI and for producing that URI from a
 * path.
 */
package com.belrozo.game.plugin.rom.wallpaper.statical;

import android.app.Activity;
import android.net.Uri;

public interface WallpaperOperator {
    boolean setWallpaper(Activity activity, Uri path);
    Uri convertPathToUri(String path);
}
