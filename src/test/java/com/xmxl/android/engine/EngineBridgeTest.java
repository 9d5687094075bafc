/*
 * Sends bridge messages as Dart would on BRIDGE_MESSAGE_CHANNEL under Robolectric and checks what
 * comes back to Dart. Each message names a native method, its callback names and an extras JSON
 * string. The plugin's result returns on BRIDGE_METHOD_CHANNEL as a MethodCaller call whose
 * argument is the callback name, '#', then the result JSON. Host.TO_DART collects those calls, and
 * Host.toDart picks the ones that contain the given text.
 */
package com.xmxl.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrozo.game.core.GameCore;
import com.lansabex.flutter.android.TestApp;
import com.lansabex.flutter.android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B1: Dart -> BRIDGE_MESSAGE_CHANNEL -> EngineBridge -> plugin -> MethodCaller "callback#json". */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    @Before
    public void launch() {
        Host.launch(null);
        // Cleared so each test sees only the calls its own messages produced.
        Host.TO_DART.clear();
    }

    private static String send(String json) {
        // Returns only the kind of the channel's reply to the message itself; the plugin's result
        // comes separately as a MethodCaller call.
        return Host.message("fg", "BRIDGE_MESSAGE_CHANNEL", json).kind;
    }

    @Test
    public void bridgeCallReachesPluginAndAnswersThroughMethodCaller() {
        // the message itself gets an empty reply, so Dart's send completes
        assertEquals("success", send("{\"callNativeMethod\":\"hasBatteryOptimization\",\"nativeCallbackMethod\":[\"cb1\"],\"extras\":\"{}\"}"));
        // hasBatteryOptimization answers hasPermission false in this environment.
        assertEquals("[fg BRIDGE_METHOD_CHANNEL MethodCaller cb1#{\"code\":0,\"msg\":\"success\",\"data\":{\"hasPermission\":false}}]",
                Host.toDart("MethodCaller").toString());
    }

    @Test
    public void unknownMethodAnswersFail() {
        send("{\"callNativeMethod\":\"noSuchMethod\",\"nativeCallbackMethod\":[\"cb2\"]}");
        // A method that no plugin handles still answers its callback, with code -1.
        assertEquals(1, Host.toDart("MethodCaller cb2#{\"code\":-1").size());
    }

    @Test
    public void unparsableMessageHasNoCallbackToAnswer() {
        send("not json");
        send("{\"callNativeMethod\":\"hasBatteryOptimization\"}");
        // Neither text that is not JSON nor a call without nativeCallbackMethod produces a
        // MethodCaller call, since there is no callback name to answer.
        assertTrue(Host.toDart("MethodCaller").isEmpty());
    }

    /** The app with no WeChat app id in the settings: the plugin does not start. */
    public static class WeChatOffApp extends TestApp {
        @Override
        public void onCreate() {
            // GameCore is set up first so the plugin_wechat settings entry exists to clear;
            // super.onCreate runs after the appId is nulled, so the plugin is started from the
            // edited settings.
            GameCore.init(this);
            GameCore.GLOBAL.getSDKConfigs().get("plugin_wechat").appId = null;
            super.onCreate();
        }
    }

    @Test
    @Config(application = WeChatOffApp.class)
    public void disabledPluginAnswersFail() {
        send("{\"callNativeMethod\":\"loginWeChat\",\"nativeCallbackMethod\":[\"cb3\"],\"extras\":\"{}\"}");
        // The disabled plugin still answers its callback, with -1 and a message naming
        // plugin_wechat.
        assertEquals(1, Host.toDart("MethodCaller cb3#{\"code\":-1,\"msg\":\"插件 [plugin_wechat] 未启用\"}").size());
    }
}
