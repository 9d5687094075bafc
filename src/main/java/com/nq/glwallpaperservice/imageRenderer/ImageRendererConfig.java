/*
 * Gson model for the image config data, holding the file path.
 */
package com.nq.glwallpaperservice.imageRenderer;

import com.google.gson.annotations.SerializedName;

public class ImageRendererConfig {
    @SerializedName("path")
    public String path;
}
