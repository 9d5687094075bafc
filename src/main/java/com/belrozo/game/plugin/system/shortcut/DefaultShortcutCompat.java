/*
 * Generic shortcut-permission check for ROM types without their own handler. It relies only on
 * what ShortcutManager exposes at the running API level.
 */
package com.belrozo.game.plugin.system.shortcut;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.belrozo.game.core.GameCore;

public class DefaultShortcutCompat implements ShortcutOperator {

    private static final String TAG = "DefaultShortcutCompat";

    @Override
    public boolean checkShortcutPermission(Context context) {
        GameCore.LOGGER.debug(TAG, "checkOnSystem");
        // Below API 25 there is no ShortcutManager, so the method returns true. On API 25 it
        // returns true once the service exists. From API 26 onward, the answer is
        // isRequestPinShortcutSupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = (ShortcutManager) context
                    .getSystemService(Context.SHORTCUT_SERVICE);
            // A missing service on API 25 or later is the only way to get false apart from pin
            // requests being unsupported.
            if (null == shortcutManager) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return shortcutManager.isRequestPinShortcutSupported();
            }
        }
        return true;
    }
}
