/*
 * Gson-mapped pair of an asset type and a path, where isAssetsType is true only when assetsType
 * equals "assets", and false when it is null.
 */
package com.belrozo.game.plugin.rom.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AliveWallpaperParams {

    @SerializedName("assetsType")
    public String assetsType;

    @SerializedName("path")
    public String path;

    public boolean isAssetsType() {
        return TextUtils.equals(assetsType, "assets");
    }
}
