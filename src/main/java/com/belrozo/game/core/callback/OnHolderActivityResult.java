package com.belrozo.game.core.callback;

import android.app.Activity;
import android.content.Intent;

/**
 * What runs inside the holder activity started by HolderController.launch.
 */
public interface OnHolderActivityResult {

    /** The holder activity (an AppCompatActivity) has been created. */
    void onActivityStarted(Activity activity);

    /**
     * A result reached the holder: from an activity it started for result, or a new intent sent
     * to it (then requestCode is 0 and resultCode RESULT_OK).
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
