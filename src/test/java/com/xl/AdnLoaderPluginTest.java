/*
 * Checks the ad calls of AdnLoaderPlugin made through Host.bridge, where no ad is ever filled, the
 * splash callbacks sent over the message channel, the answer when the plugin is switched off in
 * the SDK configs, and the size that the ad_widget platform view reports back to Dart. Ad answers
 * are JSON strings with code -1 on failure and 0 on success.
 */
package com.xl;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrozo.game.core.GameCore;
import com.lansabex.flutter.android.Host;
import com.lansabex.flutter.android.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B5: AdnLoaderPlugin through the ad SDK stand-in; E9: the ad_widget platform view. */
@RunWith(RobolectricTestRunner.class)
public class AdnLoaderPluginTest {

    @Before
    public void launch() {
        Host.launch(null);
    }

    @Test
    public void adCallsPassThroughToTheSdkWhereNoAdFills() {
        // Each row pairs a method with its exact answer: show and preload fail with a per-kind
        // no-fill message, the availability checks add data false, and hide and adjust succeed.
        String[][] calls = {
                {"showADBannerView", "{\"code\":-1,\"msg\":\"banner: no ad fill\"}"},
                {"preloadADDialogView", "{\"code\":-1,\"msg\":\"dialog: no ad fill\"}"},
                {"showADRewardVideo", "{\"code\":-1,\"msg\":\"reward video: no ad fill\"}"},
                {"preloadADInterstitialVideo", "{\"code\":-1,\"msg\":\"interstitial: no ad fill\"}"},
                {"checkADRewardVideoAvailable", "{\"code\":-1,\"msg\":\"fail\",\"data\":false}"},
                {"checkADInterstitialAvailable", "{\"code\":-1,\"msg\":\"fail\",\"data\":false}"},
                {"hideADBannerView", "{\"code\":0,\"msg\":\"success\"}"},
                {"adjustADDialogView", "{\"code\":0,\"msg\":\"success\"}"},
        };
        // The method name is also the assertion message, so a failing row names its call.
        for (String[] c : calls) assertEquals(c[0], c[1], Host.bridge(c[0], "{}"));
        assertEquals("{\"code\":0,\"msg\":\"success\"}", Host.bridge("setServerADConfig", "{\"interval\":30}"));
        // The config saved just above comes back as a JSON string inside data, hence the escaped
        // quotes; this relies on setServerADConfig running first.
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":\"{\\\"interval\\\":30}\"}", Host.bridge("fetchLocalRemoteADConfig", "{}"));
    }

    @Test
    public void splashCallbacksGoRawToDart() {
        Host.TO_DART.clear();
        // Of the two callback names, only the first receives a message, and it carries the
        // plugin's answer JSON unwrapped on BRIDGE_METHOD_CHANNEL.
        Host.message("fg", "BRIDGE_MESSAGE_CHANNEL", "{\"callNativeMethod\":\"showADSplashView\","
                + "\"nativeCallbackMethod\":[\"showADSplashViewCallback\",\"showADSplashViewLogCallback\"]}");
        assertEquals("[fg BRIDGE_METHOD_CHANNEL showADSplashViewCallback {\"code\":-1,\"msg\":\"splash: no ad fill\"}]",
                Host.TO_DART.toString());
    }

    /** The app with the ad plugin disabled in the settings. */
    public static class AdOffApp extends TestApp {
        @Override
        public void onCreate() {
            // GameCore is initialised before super.onCreate so the plugin flag is already false
            // before the rest of the app starts.
            GameCore.init(this);
            GameCore.GLOBAL.getSDKConfigs().get("plugin_ad_loader").enabled = false;
            super.onCreate();
        }
    }

    @Test
    @Config(application = AdOffApp.class)
    public void disabledPluginLeavesTheAnswerToTheEngine() {
        assertEquals("{\"code\":-1,\"msg\":\"插件 [plugin_ad_loader] 未启用\"}", Host.bridge("hideADBannerView", "{}"));
    }

    @Test
    public void adWidgetReportsItsContainerSize() {
        ViewGroup container = (ViewGroup) Host.view("fg", "ad_widget", 7, null).getView();
        // Before anything is laid out, the container reports zero width and height.
        assertEquals("{width=0, height=0}", String.valueOf(Host.call("fg", "ad_view_controller_7", "getAdViewSize", null).value));
        Host.TO_DART.clear();
        container.addView(new View(Host.app()), new FrameLayout.LayoutParams(320, 50));
        container.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        container.layout(0, 0, 320, container.getMeasuredHeight());
        // The child is measured at 320 wide and 50 high; two draws with an idle between are needed
        // before that size is sent to Dart, and only one message arrives.
        container.getViewTreeObserver().dispatchOnDraw();
        Host.idle(0);
        container.getViewTreeObserver().dispatchOnDraw();
        assertEquals("[fg ad_view_controller_7 setAdViewSize {width=320, height=50}]", Host.TO_DART.toString());
    }
}
