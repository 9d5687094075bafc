/*
 * Declares the single check that each ROM-specific background-showing class implements, given the
 * Context it queries.
 */
package com.belrozo.game.plugin.system.bg;

import android.content.Context;

public interface BGShowingOperator {

    boolean checkAllowBackgroundShowing(Context context);
}
