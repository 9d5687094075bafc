/*
 * Shared operator base that turns a local image path into a content URI through the app's
 * FileProvider.
 */
package com.belrozo.game.plugin.rom.wallpaper.statical;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.utils.DeviceUtils;

import java.io.File;

public abstract class BaseWallpaperOperator implements WallpaperOperator {
    @Override
    public Uri convertPathToUri(String path) {
        Uri uri = null;
        File imageFile = new File(path);
        // A missing path or a directory yields null rather than a URI.
        if (imageFile.exists() && imageFile.isFile()) {
            String applicationId = DeviceUtils.getApplicationId(GameCore.GLOBAL.obtainApplication());
            // The authority is the application id plus ".fileprovider"; FileProvider throws
            // IllegalArgumentException if no provider with that authority covers the file.
            uri = FileProvider.getUriForFile(GameCore.GLOBAL.obtainApplication(), applicationId + ".fileprovider", imageFile);
        }
        return uri;
    }
}
