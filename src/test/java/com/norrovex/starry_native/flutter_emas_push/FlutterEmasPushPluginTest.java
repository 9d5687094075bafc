/*
 * Runs a local HttpServer on a free port that answers one video path, points the push settings'
 * domain at it, and then starts EmasPushIntentService with two notification intents. The settings
 * travel over the flutter_emas_push channel and are checked where they land: the stored
 * init_push_data string and the domain in UtilsKt. The plain summary is expected to reach Dart as
 * onNotification, while the JSON summary opens the popup window and leaves a file for its view_id.
 * restore closes that popup through WindowServiceNewTest, so later tests start without it.
 */
package com.norrovex.starry_native.flutter_emas_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.belrozo.game.core.utils.SPUtils;
import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.flutter_emas_push.services.WindowServiceNewTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.net.InetSocketAddress;

/** E10: Dart's push settings reach RendererService and initPush; a push with a PushEventData summary shows the popup. */
@RunWith(RobolectricTestRunner.class)
public class FlutterEmasPushPluginTest {

    @After
    public void restore() {
        WindowServiceNewTest.closePopup();
    }

    @Test
    public void settingsFromDartThenAPushWithAMessageShowsThePopup() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the domain.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path answers, with three bytes, and it is where the file for view_id v1 is
        // expected to be fetched from.
        server.createContext("/vapList/v1/video.mp4", ex -> {
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("vap".getBytes());
            ex.close();
        });
        server.start();
        try {
            Host.launch(null);
            ShadowSettings.setCanDrawOverlays(true);
            String domain = "http://127.0.0.1:" + server.getAddress().getPort();
            // A non-JSON argument is refused with an error reply before the valid settings are
            // sent.
            assertEquals("error", Host.call("fg", "flutter_emas_push", "initPushService", "not json").kind);
            String settings = "{\"account\":\"acc\",\"phone\":\"138\",\"domain\":\"" + domain + "\",\"env\":\"test\"}";
            assertEquals("success", Host.call("fg", "flutter_emas_push", "initPushService", settings).value);
            assertEquals(settings, SPUtils.getInstance().getString("init_push_data"));
            assertEquals(domain, UtilsKt.getG_domain());

            Host.startService(EmasPushIntentService.class.getName(), new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION).putExtra("summary", "Hi"));
            Host.startService(EmasPushIntentService.class.getName(), new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION)
                    .putExtra("summary", "{\"nickname\":\"Ann\",\"uuid\":\"u1\",\"avatar\":\"\",\"view_id\":\"v1\",\"md5\":\"m\"}"));
            // The loop idles 20 ms at a time for up to 100 tries (2 s), stopping as soon as a
            // window is shown.
            for (int i = 0; i < 100 && Host.windows().isEmpty(); i++) Host.idle(20);
            assertTrue(Host.windows().toString(), Host.windows().get(0).contains("nickname=Ann"));
            assertTrue(utils.Companion.getVapFile(Host.app(), "v1").isFile());
            // The plain-text summary reaches Dart: exactly one onNotification call with summary Hi
            // is expected.
            assertEquals(1, Host.toDart("fg flutter_emas_push onNotification {title=null, summary=Hi}").size());
        } finally {
            // Stopped in finally, so a failed assertion still frees the port.
            server.stop(0);
        }
    }
}
