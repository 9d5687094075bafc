package com.norrovex.starry_native.flutter_emas_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.flutter_emas_push.services.InitPushServiceData;
import com.norrovex.starry_native.flutter_emas_push.services.PushEventData;
import com.norrovex.starry_native.flutter_emas_push.services.WindowServiceNew;
import com.norrovex.starry_native.flutter_emas_push.services.WindowServiceNewTest;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** E10: a push reaches FlutterEmasPushPlugin.onNotification; initPush settings reach the helpers. */
@RunWith(RobolectricTestRunner.class)
public class FlutterEmasPushPluginTest {

    @Before
    public void launch() {
        Host.launch(null);
        Host.TO_DART.clear();
    }

    @After
    public void restore() {
        WindowServiceNewTest.closePopup();
    }

    @Test
    public void pushNotificationGoesToDartAndStartsThePopupService() {
        Host.startService(EmasPushIntentService.class.getName(),
                new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION).putExtra("title", "Hi").putExtra("summary", "A gift"));
        for (int i = 0; i < 100 && Host.toDart("onNotification").isEmpty(); i++) {
            Host.idle(20);
        }
        assertEquals(1, Host.toDart("fg flutter_emas_push onNotification {title=Hi, summary=A gift}").size());
        Host.runStarted();
        assertTrue(Host.RUNNING.stream().anyMatch(o -> o instanceof WindowServiceNew));
    }

    @Test
    public void initPushSettingsAreWhereTheVapDownloadGoes() throws Exception {
        byte[] video = "video-bytes".getBytes(StandardCharsets.UTF_8);
        String md5 = DigestUtils.md5Hex(video);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vapList/v1/video.mp4", ex -> {
            ex.sendResponseHeaders(200, video.length);
            ex.getResponseBody().write(video);
            ex.close();
        });
        server.start();
        try {
            String domain = "http://127.0.0.1:" + server.getAddress().getPort();
            EventBus.getDefault().post(new InitPushServiceData("acc", "138", domain, "test"));
            assertEquals(domain, UtilsKt.getG_domain());
            assertEquals("test", UtilsKt.getEnv());

            PushEventData data = new PushEventData("Ann", "u1", "a1", "v1", "gift", md5, 1, "video", "");
            utils.Companion.downloadVapFile(Host.app(), data);
            assertTrue(utils.Companion.checkFile(Host.app(), utils.Companion.getVapFile(Host.app(), "v1"), md5));
        } finally {
            server.stop(0);
        }
    }
}
