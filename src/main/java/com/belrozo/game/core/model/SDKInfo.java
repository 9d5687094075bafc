/*
 * Gson model for one sdk_configs entry; enabled stays false when its key is absent.
 */
package com.belrozo.game.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * One plugin's entry in the settings file (sdk_configs).
 */
public class SDKInfo {
    @SerializedName("appId")
    public String appId;
    @SerializedName("enabled")
    public boolean enabled;
}
