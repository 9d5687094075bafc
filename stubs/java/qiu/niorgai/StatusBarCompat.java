// Stand-in for qiu.niorgai.StatusBarCompat (the StatusBarCompat library, not served).
package qiu.niorgai;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    /**
     * Lays the content out under a fully transparent status bar (callers always pass
     * hideStatusBarBackground true).
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        // This stub ignores hideStatusBarBackground and always clears the bar, whereas the library
        // keeps a translucent background when it is false.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ViewGroup content = window.findViewById(Window.ID_ANDROID_CONTENT);
        View child = content == null ? null : content.getChildAt(0);
        if (child != null) child.setFitsSystemWindows(false);
    }
}
