/*
 * Shows a full-screen overlay window holding a caller-supplied view and removes it on the first
 * touch anywhere. A lazily created singleton keeps the current container, so this manager has at
 * most one overlay on screen, and adding a new one first removes the old one. addWindowView gets
 * parameters from getWindowLayoutParams, wraps the view in a RelativeLayout and adds it through
 * the application context's WindowManager. removeWindowView detaches that container and clears the
 * field.
 */
package com.norrovex.starry_native.flutter_emas_push.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class FloatingWindowManager {
    /**
     * The current overlay root, or null when none is shown; removeWindowView uses it as the handle
     * to detach.
     */
    private RelativeLayout container;
    private static volatile FloatingWindowManager instance = null;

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

    public void addWindowView(Context context, View view) {

        // Without overlay permission nothing is added and the view is dropped with no error.
        if (!FloatingPermissionUtils.checkPermission(context))
            return;

        // 获取WindowManager服务
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // 新建布局参数类
        WindowManager.LayoutParams params = getWindowLayoutParams(context, 0, 0);

        // An overlay still shown is removed first, so no window is left untracked.
        removeWindowView(context);
        container = new RelativeLayout(context);
        container.addView(view);
        // 点击悬浮窗任意位置即移除
        container.setOnTouchListener((v, event) -> {
            // Any touch, including the first down event, removes the whole overlay; returning true
            // consumes it so nothing beneath receives it.
            removeWindowView(context);
            return true;
        });
        // 将悬浮窗控件添加到WindowManager
        windowManager.addView(container, params);
    }

    /**
     * 移除悬浮窗控件
     *
     * @param context
     */
    public void removeWindowView(Context context) {
        try {
            // With nothing shown this does nothing, so callers can call it unconditionally.
            if (container == null) return;
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(container);
            container = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取控件的布局参数对象
     *
     * @param context 上下文对象
     * @param x       控件出现在x轴偏移
     * @param y       控件出现在y轴偏移
     * @return 布局参数对象
     */
    public static WindowManager.LayoutParams getWindowLayoutParams(Context context, int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置宿主
        params.packageName = context.getPackageName();
        // 设置宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // 窗口标志：不获取焦点、非模态、全屏布局且可超出屏幕
        params.flags = 33556264;
        // Android 8.0 及以上使用 TYPE_APPLICATION_OVERLAY
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below Android 8.0 the older system-alert type is used, because
            // TYPE_APPLICATION_OVERLAY only exists from 8.0 on.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // 图片格式
        params.format = PixelFormat.RGBA_8888;
        // 窗口的重力,*重要属性* 必须和下面的.x .y 属性结合使用
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // 窗口的位置偏移
        params.x = x;
        // With BOTTOM | CENTER_HORIZONTAL gravity, x shifts from the horizontal centre and y lifts
        // from the bottom edge; addWindowView passes 0 and 0.
        params.y = y;
        return params;
    }
}
