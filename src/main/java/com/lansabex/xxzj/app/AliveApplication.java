package com.lansabex.xxzj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the application context in a static field and calls onStop when the last started activity
 * stops, i.e. when the app goes to the background.
 */
public class AliveApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    private int startedActivities = 0;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // An activity recreated for a configuration change starts again right away.
                if (--startedActivities <= 0 && !activity.isChangingConfigurations()) {
                    startedActivities = 0;
                    onStop();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Called on the main thread when no activity of the app is started any more.
     */
    protected void onStop() {
    }
}
