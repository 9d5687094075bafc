/*
 * Lays a splash layout over the activity's content root and fades it away when asked to hide.
 * destroy then removes the view and unregisters this object from GameCore.
 */
package com.elroro.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.plugin.common.base.BaseSplashActivity;
import com.norrovex.game.entry.R;

/**
 * <p>文件描述：默认的启动页
 */
public class SplashActivity extends BaseSplashActivity {

    private ViewGroup splashContainer;


    @Override
    public void onStart(Activity activity) {
        // Once isActivityStarted is set, a later call adds nothing more.
        if (isActivityStarted) {
            return;
        }
        super.onStart(activity);
        // The view is inflated with attachToRoot false and then added through addView, so it is
        // attached only once but still gets the root's layout params.
        ViewGroup rootContainer = activity.findViewById(android.R.id.content);
        //根布局容器
        rootContainer.addView(
                splashContainer = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_splash, rootContainer, false)
        );
    }

    @Override
    public void hideSplashView() {

        // If no splash was ever added, cleanup runs at once, with no animation.
        if (null == splashContainer) {
            destroy();
            return;
        }

        // A 500 ms fade to alpha 0; destroy runs only when the fade ends.
        splashContainer.animate().alpha(0).setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        destroy();
                    }
                })
                .start();
    }


    private void destroy() {
        if (splashContainer != null) {
            ViewGroup rootView = GameCore.GLOBAL.obtainActivity().findViewById(android.R.id.content);
            rootView.removeView(splashContainer);
            splashContainer = null;
        }
        GameCore.GLOBAL.removeActivity(this);
    }

}
