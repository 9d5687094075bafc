/*
 * Screen measurements for layout: dp-to-pixel conversion, the real display size including system
 * bars in portrait order, and the status bar height.
 */
package com.belrozo.game.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class UiUtils {

    private UiUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: at density 2.75, 10 dp gives 27.5 + 0.5, cast to 28 px
        // instead of a truncated 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Full screen width in pixels, system bars included. */
    public static int getScreenWidth(Context context) {
        return getScreenWidth((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    }

    public static int getScreenWidth(WindowManager wm) {
        return getRealSize(wm).x;
    }

    /** Full screen height in pixels, system bars included. */
    public static int getScreenHeight(Context context) {
        return getScreenHeight((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
    }

    public static int getScreenHeight(WindowManager wm) {
        return getRealSize(wm).y;
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the platform resources; when it is absent the id is 0 and the
        // height is reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The screen's size held upright (portrait), whatever the rotation: callers swap it for landscape. */
    private static Point getRealSize(WindowManager wm) {
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        // Sorting the sides puts the shorter one in x: a landscape read of 2340x1080 becomes
        // 1080x2340.
        return new Point(Math.min(size.x, size.y), Math.max(size.x, size.y));
    }
}
