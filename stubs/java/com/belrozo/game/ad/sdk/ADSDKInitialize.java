// Stand-in for the ad SDK's com.belrozo.game.ad.sdk.ADSDKInitialize (not served): starts the SDK.
// The stand-in has no ad network to start; it keeps the application, in whose preferences the ad
// proxies store the server ad config. The builder carries no settings.
package com.belrozo.game.ad.sdk;

import android.app.Application;

import com.belrozo.adn.base.builder.ADSDKBuilder;

public class ADSDKInitialize {
    private static volatile Application application;

    public void init(Application application, ADSDKBuilder.Builder builder) {
        ADSDKInitialize.application = application;
    }

    /** The application given to init, or null before the SDK is started. */
    public static Application getApplication() {
        return application;
    }
}
