// Stand-in for the ad SDK's com.belrozo.game.ad.apis.ADApi (not served): the 16 ad bridge calls.
// "methods" lists the Dart callback names (the first gets the result); "action" is the one callback.
package com.belrozo.game.ad.apis;

import com.belrozo.game.engine.callback.NativeCallbacks;

import java.util.ArrayList;

public interface ADApi {
    void showADSplashView(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void showADBannerView(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void preloadADBannerView(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void hideADBannerView(String extras, String action, NativeCallbacks callbacks);

    void showADDialogView(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void preloadADDialogView(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void hideADDialogView(String extras, String action, NativeCallbacks callbacks);

    void adjustADDialogView(String extras, String action, NativeCallbacks callbacks);

    void preloadADRewardVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void checkADRewardVideoAvailable(String extras, String action, NativeCallbacks callbacks);

    void showADRewardVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void showADInterstitialVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void preloadADInterstitialVideo(String extras, ArrayList<String> methods, NativeCallbacks callbacks);

    void checkADInterstitialAvailable(String extras, String action, NativeCallbacks callbacks);

    void setServerADConfig(String extras, String action, NativeCallbacks callbacks);

    void fetchLocalRemoteADConfig(String extras, String action, NativeCallbacks callbacks);
}
