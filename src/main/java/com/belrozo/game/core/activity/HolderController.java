/*
 * Front end for HolderActivity: launch and launchPermission start holders carrying the given
 * callback, and shutdown and shutdownPermission finish them. HolderActivity reports each launch
 * holder through onCreated and onDestroyed, which keep current pointing at the latest live one.
 * Finishing always happens on the main thread through runOnMain.
 */
package com.belrozo.game.core.activity;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.callback.OnHolderActivityResult;
import com.belrozo.game.core.callback.OnPermissionHolderStarted;

/**
 * Returned by GameCore.GLOBAL.obtainHolderActivity(): starts and ends HolderActivity instances.
 */
public final class HolderController {

    /** The latest holder started by launch and not shut down yet. */
    private volatile HolderActivity current;

    /**
     * Starts a holder on top of activity (from the application when null); callback.onActivityStarted
     * runs once it is created, and its results go to callback.onActivityResult.
     */
    public void launch(Activity activity, OnHolderActivityResult callback) {
        HolderActivity.start(activity, callback);
    }

    /** Finishes the latest holder started by launch. */
    public void shutdown() {
        // current is taken and cleared on the main thread; if no launch holder has been created
        // yet, nothing is finished, and a holder created afterwards stays open.
        runOnMain(() -> {
            HolderActivity holder = current;
            current = null;
            if (holder != null && !holder.isFinishing()) {
                holder.finish();
            }
        });
    }

    /** Starts a holder of its own for a permission request, handed to callback once created. */
    public void launchPermission(Activity activity, OnPermissionHolderStarted callback) {
        HolderActivity.start(activity, callback);
    }

    /** Finishes the holder that launchPermission handed out. */
    public void shutdownPermission(FragmentActivity activity) {
        // A null activity is ignored.
        if (activity != null) {
            runOnMain(() -> {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            });
        }
    }

    void onCreated(HolderActivity holder) {
        current = holder;
    }

    void onDestroyed(HolderActivity holder) {
        // Only the recorded holder clears the field, so an older holder destroyed late does not
        // drop a newer one.
        if (current == holder) {
            current = null;
        }
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, otherwise posts to GameCore.HANDLER.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            GameCore.HANDLER.post(runnable);
        }
    }
}
