/*
 * Shows a permission-guide prompt in one of two ways, each after a delay posted on the caller's
 * Handler. One adds an inflated layout to a floating window; the other starts GuideActivity.
 * playGuideAnimation slides the layout's tips view up from one full height below once it is first
 * about to draw.
 */
package com.belrozo.game.plugin.rom.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.belrozo.game.plugin.rom.activity.GuideActivity;
import com.belrozo.game.plugin.rom.floating.FloatingWindowManager;
import com.xl.rom.R;

public class GuideUtils {

    /**
     * Delay in milliseconds; the activity path waits half of it, DELAY >> 1 = 500 ms.
     */
    public static final int DELAY = 1000;

    public static void startGuideFloatingDelay(Context context, Handler handler, String target) {
        try {
            View content = LayoutInflater.from(context).inflate(R.layout.activity_permission_guide, null, false);
            // The pre-draw listener is registered now but only runs once the content is drawn,
            // which happens after the delayed add to the floating window.
            playGuideAnimation(content.findViewById(R.id.ll_tips));
            // Exceptions thrown inside the posted runnable fall outside this try and are not
            // caught here.
            handler.postDelayed(() -> FloatingWindowManager.getInstance().addWindowView(context, content), DELAY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startGuideActivityDelay(Context context, Handler handler, String target) {
        handler.postDelayed(() -> {
            Intent intent = new Intent(context, GuideActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }, DELAY >> 1);
    }

    @SuppressWarnings("deprecation")
    public static void playGuideAnimation(View container) {
        if (container == null) {
            return;
        }

        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Height is read in onPreDraw because layout has finished by then; a 200 px tall
                // view, for example, slides from 200 px below to its place over 300 ms,
                // overshooting slightly.
                int tranY = container.getHeight();
                // Removing the listener first makes the animation start only once, not on every
                // later frame.
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                Animation anim = new TranslateAnimation(0f, 0f, tranY, 0f);
                anim.setDuration(300);
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                anim.setInterpolator(new OvershootInterpolator());
                container.setAnimation(anim);
                anim.startNow();
                // Returning false cancels this frame's draw, so the view is first drawn with the
                // animation already running.
                return false;
            }
        });
    }
}
