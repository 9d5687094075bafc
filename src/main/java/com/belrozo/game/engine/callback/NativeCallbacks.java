/*
 * Holds the callback names the game sent with one call, copied into its own list, and picks the
 * name a reply goes to.
 */
package com.belrozo.game.engine.callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一次调用中游戏给出的回调方法名（nativeCallbackMethod）
 */
public final class NativeCallbacks {

    private final List<String> mMethods;

    public NativeCallbacks(String[] methods) {
        // A null array becomes an empty list, so getCallbackMethod then returns null.
        mMethods = methods == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(methods));
    }

    public ArrayList<String> getMethods() {
        return new ArrayList<>(mMethods);
    }

    /**
     * action 是本次调用的回调名之一时用它，否则用第一个回调名；没有回调时为 null
     */
    public String getCallbackMethod(String action) {
        if (action != null && mMethods.contains(action)) {
            return action;
        }
        return mMethods.isEmpty() ? null : mMethods.get(0);
    }
}
