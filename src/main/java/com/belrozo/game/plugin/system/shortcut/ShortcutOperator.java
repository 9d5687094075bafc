/*
 * Declares the single shortcut-permission check that each ROM-specific class implements, given the
 * Context it queries.
 */
package com.belrozo.game.plugin.system.shortcut;

import android.content.Context;

public interface ShortcutOperator {

    boolean checkShortcutPermission(Context context);
}
