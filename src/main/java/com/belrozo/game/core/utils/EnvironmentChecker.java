/*
 * Gates plugin startup on the plugin's settings entry. Each check logs a warning under key that
 * names the settings file, and returns false when the entry is missing or fails the check, so a
 * caller can stop before starting the plugin.
 */
package com.belrozo.game.core.utils;

import android.text.TextUtils;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.model.SDKInfo;

/**
 * Checks a plugin's entry of the settings file before the plugin starts. key names the plugin
 * in the log.
 */
public final class EnvironmentChecker {

    private EnvironmentChecker() {
    }

    /** The plugin has an entry with enabled true. */
    public static boolean checkPluginEnabled(SDKInfo info, String key) {
        // A null entry fails both checks, so a missing plugin section reads as disabled.
        if (info == null || !info.enabled) {
            GameCore.LOGGER.warn(key, "插件未启用，请检查 " + GameCore.CONFIG_FILE);
            return false;
        }
        return true;
    }

    /** The plugin has an entry with a non-empty appId. */
    public static boolean checkPluginAppId(SDKInfo info, String key) {
        if (info == null || TextUtils.isEmpty(info.appId)) {
            GameCore.LOGGER.warn(key, "插件未配置 appId，请检查 " + GameCore.CONFIG_FILE);
            return false;
        }
        return true;
    }
}
