/*
 * Carries a caller's callback into a new activity: start parks the callback in a static map under
 * a fresh integer id and puts that id in the intent, and onCreate takes it back out. The activity
 * then hands itself to the callback, forwards results and new intents to it, and reports its
 * creation and destruction to HolderController so the controller knows the current holder. Each
 * callback can be taken only once, so a recreated holder finds nothing and finishes.
 */
package com.belrozo.game.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.callback.OnHolderActivityResult;
import com.belrozo.game.core.callback.OnPermissionHolderStarted;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A transparent activity that runs a caller's callback with itself as the Activity, and hands it
 * the results it receives. Started and finished through HolderController.
 */
public class HolderActivity extends AppCompatActivity {

    private static final String EXTRA_ID = "holder_callback_id";
    /**
     * Starts at 1, so an intent without the extra, read as 0, never matches a parked callback.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Callbacks of started holders not created yet, by the id their intent carries. */
    private static final Map<Integer, Object> PENDING = new ConcurrentHashMap<>();

    private Object callback;

    /** Starts a holder from the given activity, or from the application when it is null. */
    static void start(Activity from, Object callback) {
        // With no activity the application context starts the holder, which needs
        // FLAG_ACTIVITY_NEW_TASK below.
        Context context = from != null ? from : GameCore.GLOBAL.obtainApplication();
        int id = NEXT_ID.getAndIncrement();
        // Parked before startActivity, so the callback is already in the map when onCreate runs.
        PENDING.put(id, callback);
        try {
            Intent intent = new Intent(context, HolderActivity.class).putExtra(EXTRA_ID, id);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // The start failed: the parked callback is dropped so it does not stay in the map.
            PENDING.remove(id);
            GameCore.LOGGER.error("HolderActivity 启动失败：" + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove rather than get: the id is consumed, so a recreation with the same intent gets
        // null and finishes.
        callback = PENDING.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        if (callback instanceof OnHolderActivityResult) {
            // Only launch holders are recorded as current; permission holders are ended through
            // shutdownPermission instead.
            GameCore.GLOBAL.obtainHolderActivity().onCreated(this);
            ((OnHolderActivityResult) callback).onActivityStarted(this);
        } else if (callback instanceof OnPermissionHolderStarted) {
            ((OnPermissionHolderStarted) callback).onActivityStarted(this);
        } else {
            // Recreated or started without a callback: nothing to hold.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callback instanceof OnHolderActivityResult) {
            ((OnHolderActivityResult) callback).onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent for any later reads.
        setIntent(intent);
        if (callback instanceof OnHolderActivityResult) {
            ((OnHolderActivityResult) callback).onActivityResult(this, 0, RESULT_OK, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Reported before the callback is dropped; the controller clears its reference only if
        // this holder is the current one.
        GameCore.GLOBAL.obtainHolderActivity().onDestroyed(this);
        callback = null;
        super.onDestroy();
    }
}
