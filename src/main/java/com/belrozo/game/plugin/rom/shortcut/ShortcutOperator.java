/*
 * Contract for a ROM-specific check of whether this app may add home-screen shortcuts.
 */
package com.belrozo.game.plugin.rom.shortcut;

import android.content.Context;

public interface ShortcutOperator {

    boolean checkShortcutPermission(Context context);
}
