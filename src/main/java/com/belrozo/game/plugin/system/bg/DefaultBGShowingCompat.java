/*
 * Fallback operator for ROM types the factory has no case for; it reports background showing as
 * allowed without querying anything.
 */
package com.belrozo.game.plugin.system.bg;

import android.content.Context;

public class DefaultBGShowingCompat implements BGShowingOperator {

    @Override
    public boolean checkAllowBackgroundShowing(Context context) {
        return true;
    }

}
