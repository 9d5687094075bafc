/*
 * Shows one full-screen overlay window at a time. addWindowView wraps the caller's view in a new
 * container and adds it through the application's WindowManager, and removeWindowView takes it off
 * again. The container field is the only state and lives on a lazily created singleton. A touch on
 * the overlay removes it, and nothing is shown when FloatingPermissionUtils reports no permission.
 */
package com.belrozo.game.plugin.rom.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class FloatingWindowManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private volatile static FloatingWindowManager instance = null;

    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatingWindowManager.class) {
                if (instance == null) {
                    instance = new FloatingWindowManager();
                }
            }
        }
        return instance;
    }


    /**
     * The overlay now on screen, or null when none. addWindowView sets it and removeWindowView
     * clears it after a successful removal.
     */
    private RelativeLayout container;

    /**
     * 添加View到WindowManager
     */
    public void addWindowView(final Context context, View view) {
        //没权限不处理
        if (!FloatingPermissionUtils.checkPermission(context)) {
            // Without the permission the call returns silently and no window is added.
            return;
        }

        final WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = getWindowLayoutParams(context, 0, 0);
        // An overlay still shown is removed first, so no window is left untracked.
        removeWindowView(context);
        container = new RelativeLayout(context);
        container.addView(view);
        // Any touch on the overlay closes it, and returning true marks the event as handled.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                removeWindowView(context);
                return true;
            }
        });
        windowManager.addView(container, layoutParams);
    }

    /**
     * 删除View
     */
    public void removeWindowView(Context context) {
        try {
            // Returning early when nothing is shown makes repeated calls harmless.
            if (container==null) return;
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            // removeViewImmediate detaches the window at once. If it throws, the catch logs the
            // error and container stays set.
            windowManager.removeViewImmediate(container);
            container = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds window parameters for a full-screen overlay owned by this package. It is static, so
     * it can be used without the singleton.
     */
    public static WindowManager.LayoutParams getWindowLayoutParams(Context context, int x, int y) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        // MATCH_PARENT both ways, so the overlay covers the whole screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = 33556264;
        // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY, and older releases
        // use TYPE_SYSTEM_ALERT instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // RGBA_8888 gives the window an alpha channel, so transparent parts of the view show what
        // lies beneath.
        layoutParams.format = PixelFormat.RGBA_8888;
        // x and y are offsets measured from this bottom-centre anchor.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.x = x;
        layoutParams.y = y;
        return layoutParams;
    }

}
