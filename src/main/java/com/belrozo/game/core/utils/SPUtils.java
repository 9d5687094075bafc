/*
 * Wraps one private SharedPreferences file as a lazily built, process-wide singleton that uses the
 * application from GameCore.GLOBAL. Writes use apply(), so they update memory at once and reach
 * disk in the background. A read with no stored value returns the caller's default.
 */
package com.belrozo.game.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrozo.game.core.GameCore;

/**
 * The app's key-value store: the "game_core" SharedPreferences file, written with apply().
 */
public final class SPUtils {

    /**
     * volatile lets the double-checked init in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("game_core", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        // The first check skips the lock once the instance exists; the second check, under the
        // lock, stops two threads from both constructing one.
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils(GameCore.GLOBAL.obtainApplication());
                }
            }
        }
        return instance;
    }

    /** The stored string, or "" when there is none. */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
