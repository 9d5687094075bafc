/*
 * Single-method callback handing its implementer a Drawable and a file string.
 */
package com.belrozo.game.plugin.rom.apis;

import android.graphics.drawable.Drawable;

public interface OnWallpaperCallback {
    void onGetCurrentWallpaper(Drawable result, String file);
}
