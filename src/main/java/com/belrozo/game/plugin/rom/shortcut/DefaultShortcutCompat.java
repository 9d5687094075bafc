/*
 * Fallback shortcut-permission check that asks the platform ShortcutManager whether pinned
 * shortcuts can be requested, used for any ROM without its own checker.
 */
package com.belrozo.game.plugin.rom.shortcut;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

import com.belrozo.game.core.GameCore;

public class DefaultShortcutCompat implements ShortcutOperator {

    private static final String TAG = "DefaultShortcutCompat";

    @Override
    public boolean checkShortcutPermission(Context context) {
        GameCore.LOGGER.debug(TAG, "checkOnSystem");
        // Below API 25 there is no ShortcutManager, so the check skips straight to returning true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager manager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (manager == null) {
                return false;
            }
            // On API 25 the manager exists but has no pin query, so its presence alone counts as
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return manager.isRequestPinShortcutSupported();
            }
        }
        return true;
    }
}
