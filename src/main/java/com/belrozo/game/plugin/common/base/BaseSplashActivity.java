/*
 * Base for splash views; isActivityStarted records that onStart has run, for subclasses to
 * consult.
 */
package com.belrozo.game.plugin.common.base;

import android.app.Activity;

/**
 * A splash shown over the launcher activity's content, not an Activity itself. GameCore calls
 * onStart with the launcher activity; hideSplashView removes the splash and hands it back through
 * GameCore.GLOBAL.removeActivity.
 */
public abstract class BaseSplashActivity {

    protected boolean isActivityStarted = false;

    /**
     * A subclass overriding onStart must call super for isActivityStarted to become true.
     */
    public void onStart(Activity activity) {
        isActivityStarted = true;
    }

    public abstract void hideSplashView();
}
