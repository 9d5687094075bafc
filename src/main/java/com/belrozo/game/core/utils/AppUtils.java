/*
 * Two navigation helpers: launchHome brings the home screen to the front over the app, and
 * finishActivity ends whatever GameCore.GLOBAL.obtainActivity reports as current.
 */
package com.belrozo.game.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrozo.game.core.GameCore;

public final class AppUtils {

    private AppUtils() {
    }

    /** Brings the home screen to the front. */
    public static void launchHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets this start from a non-activity context such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            GameCore.LOGGER.error("返回桌面失败：" + e);
        }
    }

    /** Finishes the current (last resumed) activity. */
    public static void finishActivity() {
        // Null before any tracked activity exists; holder activities are never picked here.
        Activity activity = GameCore.GLOBAL.obtainActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
