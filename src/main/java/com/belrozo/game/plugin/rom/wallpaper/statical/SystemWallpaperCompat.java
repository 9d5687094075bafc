/*
 * Default operator that sizes the wallpaper to the screen and hands the image URI to the system
 * crop-and-set screen.
 */
package com.belrozo.game.plugin.rom.wallpaper.statical;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.net.Uri;

import com.belrozo.game.core.utils.UiUtils;

public class SystemWallpaperCompat extends BaseWallpaperOperator {
    @Override
    public boolean setWallpaper(Activity activity, Uri path) {
        try {
            Context applicationContext = activity.getApplicationContext();//获取上下文
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(applicationContext);//获取WallpaperManager
            //设置尺寸
            wallpaperManager.suggestDesiredDimensions(UiUtils.getScreenWidth(activity), UiUtils.getScreenHeight(activity));
            // Returns true once the crop activity is started, not once the wallpaper is applied;
            // any exception, such as no activity handling the intent, yields false.
            activity.startActivity(wallpaperManager.getCropAndSetWallpaperIntent(path));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
