// Stand-in for the ad SDK's com.belrozo.game.ad.activity.ADActivityProxy (not served). No ad network
// is here, so no ad ever fills: every show and preload answers a failure and every availability
// check false; hide and adjust answer success. The server ad config is kept in the application's
// preferences and fetched back. Answers go to the first callback name through GameEngine.BRIDGE.
package com.belrozo.game.ad.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrozo.game.ad.apis.ADApi;
import com.belrozo.game.ad.sdk.ADSDKInitialize;
import com.belrozo.game.engine.GameEngine;
import com.belrozo.game.engine.callback.NativeCallbacks;
import com.belrozo.game.engine.model.BridgeCallResult;

import java.util.ArrayList;

public class ADActivityProxy implements ADApi {

    private static final String PREFS = "ad_sdk";
    private static final String KEY_SERVER_CONFIG = "server_ad_config";

    @Override
    public void showADSplashView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("splash", methods, callbacks);
    }

    @Override
    public void showADBannerView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("banner", methods, callbacks);
    }

    @Override
    public void preloadADBannerView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("banner", methods, callbacks);
    }

    @Override
    public void hideADBannerView(String extras, String action, NativeCallbacks callbacks) {
        answer(callbacks, action, BridgeCallResult.buildSuc());
    }

    @Override
    public void showADDialogView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("dialog", methods, callbacks);
    }

    @Override
    public void preloadADDialogView(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("dialog", methods, callbacks);
    }

    @Override
    public void hideADDialogView(String extras, String action, NativeCallbacks callbacks) {
        answer(callbacks, action, BridgeCallResult.buildSuc());
    }

    @Override
    public void adjustADDialogView(String extras, String action, NativeCallbacks callbacks) {
        answer(callbacks, action, BridgeCallResult.buildSuc());
    }

    @Override
    public void preloadADRewardVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("reward video", methods, callbacks);
    }

    @Override
    public void checkADRewardVideoAvailable(String extras, String action, NativeCallbacks callbacks) {
        answer(callbacks, action, BridgeCallResult.buildBoolean(false));
    }

    @Override
    public void showADRewardVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("reward video", methods, callbacks);
    }

    @Override
    public void showADInterstitialVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("interstitial", methods, callbacks);
    }

    @Override
    public void preloadADInterstitialVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks) {
        noFill("interstitial", methods, callbacks);
    }

    @Override
    public void checkADInterstitialAvailable(String extras, String action, NativeCallbacks callbacks) {
        answer(callbacks, action, BridgeCallResult.buildBoolean(false));
    }

    @Override
    public void setServerADConfig(String extras, String action, NativeCallbacks callbacks) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            answer(callbacks, action, BridgeCallResult.buildFail("ad sdk not initialized"));
        } else if (TextUtils.isEmpty(extras)) {
            answer(callbacks, action, BridgeCallResult.buildFail("empty server ad config"));
        } else {
            prefs.edit().putString(KEY_SERVER_CONFIG, extras).apply();
            answer(callbacks, action, BridgeCallResult.buildSuc());
        }
    }

    @Override
    public void fetchLocalRemoteADConfig(String extras, String action, NativeCallbacks callbacks) {
        SharedPreferences prefs = prefs();
        String config = prefs == null ? null : prefs.getString(KEY_SERVER_CONFIG, null);
        answer(callbacks, action, config == null
                ? BridgeCallResult.buildFail("no server ad config stored")
                : BridgeCallResult.buildSuc(config));
    }

    private void noFill(String kind, ArrayList<String> methods, NativeCallbacks callbacks) {
        if (methods == null || methods.isEmpty()) return;
        String reason = ADSDKInitialize.getApplication() == null ? "ad sdk not initialized" : "no ad fill";
        answer(callbacks, methods.get(0), BridgeCallResult.buildFail(kind + ": " + reason));
    }

    private static void answer(NativeCallbacks callbacks, String action, BridgeCallResult result) {
        GameEngine.BRIDGE.nativeCallGame(callbacks, action, result);
    }

    private static SharedPreferences prefs() {
        Application application = ADSDKInitialize.getApplication();
        return application == null ? null : application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
