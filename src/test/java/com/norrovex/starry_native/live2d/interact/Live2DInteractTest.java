/*
 * Tests the pet's timed and battery tips. Before each test, pet p1 is opened with overlays
 * allowed. Each test then writes live2d_interacts.json under the external AWAssets/Conf folder and
 * asks the plugin to reload it with updateLive2dInteract. Tips are observed in two places: the
 * text of the overlay bubble, through the window and text helpers of Live2DPetTest, and the
 * "updateNextTipTime" messages sent to Dart, which fired() reduces to unique ids in order. Battery
 * tips are driven by battery broadcasts, and the weather tip by a local HttpServer set up through
 * UpdateNetClient. After each test all pet windows are dismissed.
 */
package com.norrovex.starry_native.live2d.interact;

import static com.norrovex.starry_native.live2d.window.Live2DPetTest.text;
import static com.norrovex.starry_native.live2d.window.Live2DPetTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrozo.game.core.utils.SPUtils;
import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.R;
import com.norrovex.starry_native.live2d.window.Live2DPetTest;
import com.norrovex.starry_native.live2d.window.Live2DWindowManager;
import com.norrovex.starry_native.net.NetClientManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** F2: the pet's timed and battery tips from AWAssets/Conf/live2d_interacts.json. */
@RunWith(RobolectricTestRunner.class)
public class Live2DInteractTest {
    /**
     * Path of the tip config, set before each test and rewritten by interacts.
     */
    private File file;

    @Before
    public void openPet() {
        Host.launch(null);
        Host.device("overlays", "true");
        Host.call("fg", "starry_native", "openLive2DPet", Live2DPetTest.pet("p1", ""));
        file = new File(Host.app().getExternalFilesDir("AWAssets/Conf"), "live2d_interacts.json");
        // Clears the messages sent to Dart while the pet opened, so fired() only sees tips from
        // this test's config.
        Host.TO_DART.clear();
    }

    @After
    public void closePet() {
        Live2DWindowManager.Companion.getInstance().dismissAllView();
    }

    /** Entries "id TYPE inMs content..." (inMs -1: no time); the switches on except countdown. */
    private void interacts(String... entries) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String e : entries) {
            // Fields are split on single spaces, so content words can't hold spaces; that is why
            // the tests use hyphens.
            String[] p = e.split(" ");
            long in = Long.parseLong(p[2]);
            StringBuilder content = new StringBuilder();
            // Each remaining field becomes a quoted JSON string, joined with ", ".
            for (int i = 3; i < p.length; i++) content.append(i > 3 ? ", " : "").append('"').append(p[i]).append('"');
            // Every entry gets interval 0, and uniqueId is written as a bare number.
            list.append(list.length() > 0 ? ", " : "").append(String.format("{\"uniqueId\": %s, \"type\": \"%s\", \"time\": %d, \"interval\": 0, \"content\": [%s]}",
                    p[0], p[1], in < 0 ? -1 : System.currentTimeMillis() + in, content));
        }
        // countdown_enable is false, which is why the COUNTDOWN entry in the tests is never
        // expected to fire.
        Files.write(file.toPath(), ("{\"weather_enable\": true, \"battery_enable\": true, \"todo_enable\": true, "
                + "\"countdown_enable\": false, \"list\": [" + list + "]}").getBytes(StandardCharsets.UTF_8));
        // The reload must come after the file is written, or the plugin would not see the new
        // list.
        Host.call("fg", "starry_native", "updateLive2dInteract", null);
    }

    private static void until(java.util.function.BooleanSupplier done) {
        // Polls up to 60 times 100 ms, about 6 s, and stops early once done; it never fails by
        // itself, so the assertions that follow report a timeout.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) Host.idle(100);
    }

    private static List<String> fired() {
        List<String> ids = new ArrayList<>();
        for (String line : Host.toDart("fg BRIDGE_METHOD_CHANNEL updateNextTipTime")) {
            // Keeps only the digits after "uniqueId":; a line without a match stays whole.
            String id = line.replaceAll(".*\"uniqueId\":(\\d+).*", "$1");
            // A tip reported more than once counts once, in the order it was first reported.
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    @Test
    public void dueTodoTipShowsAndDartHearsIt() throws Exception {
        interacts("11 TODO 300 Read-a-chapter");
        until(() -> window(R.id.tv_interaction_content) != null);
        assertEquals("Read-a-chapter", text(R.id.tv_interaction_content));
        // The message carries the next time and ends with the uniqueId of the tip.
        assertTrue(Host.toDart("updateNextTipTime {\"type\":\"TODO\",\"data\":{\"time\":").get(0).endsWith(",\"uniqueId\":11}}"));
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file is read back and must have been rewritten in compact JSON, still listing entry
        // 11.
        assertTrue(saved, saved.contains("\"list\":[{\"uniqueId\":11,\"type\":\"TODO\""));
    }

    @Test
    public void earliestEnabledFutureTipsFireTogetherThenTheNext() throws Exception {
        // No net client is set here, yet the WEATHER entry is still expected among the fired ids.
        NetClientManager.Companion.getInstance().setNetClientEntity(null);
        // Trace: 1 lies in the past, 2 is a disabled countdown, 3 and 4 share the earliest future
        // time (+500), 5 comes at +4000, 6 falls beyond the 6 s poll, and 7 has no time.
        interacts("1 TODO -5000 past", "2 COUNTDOWN 500 off", "3 TODO 500 first", "4 WEATHER 500 w",
                "5 TODO 4000 second", "6 TODO 60000 later", "7 BATTERY -1 low#x");
        until(() -> !fired().isEmpty());
        assertEquals("[3, 4]", fired().toString());
        assertEquals("first", text(R.id.tv_interaction_content));
        // Waits for a third id; entry 5 at about 4 s is within the poll limit.
        until(() -> fired().size() > 2);
        assertEquals("[3, 4, 5]", fired().toString());
        assertEquals("second", text(R.id.tv_interaction_content));
    }

    private static void battery(int level, int status) {
        // The scale is 100, so the level reads as a percentage.
        Host.broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private static String tipAndDismiss() {
        String tip = text(R.id.tv_interaction_content);
        View bubble = window(R.id.tv_interaction_content);
        if (bubble != null) {
            long t = SystemClock.uptimeMillis();
            // A touch down on the bubble dismisses it, so the next check starts with no bubble;
            // the text was read before the touch.
            bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        return tip;
    }

    @Test
    public void batteryTipsAtTwentyTenAndFullOnCharger() throws Exception {
        // The content fields prefixed low# and full# supply the low-battery and full-battery
        // texts.
        interacts("7 BATTERY -1 low#Charge-me full#Unplug-me plain");
        int discharging = BatteryManager.BATTERY_STATUS_DISCHARGING, charging = BatteryManager.BATTERY_STATUS_CHARGING;
        // 50% while discharging is no threshold, so no tip.
        battery(50, discharging);
        assertNull(tipAndDismiss());
        battery(20, discharging);
        assertEquals("Charge-me", tipAndDismiss());
        // 20% again after its tip, then 15%, which lies between the 20 and 10 thresholds, must
        // show nothing.
        battery(20, discharging);
        battery(15, discharging);
        assertNull("one tip a level, none between", tipAndDismiss());
        // 10% is the second threshold, so the low tip shows again.
        battery(10, discharging);
        assertEquals("Charge-me", tipAndDismiss());
        // While charging, a low level gives no tip.
        battery(20, charging);
        assertNull("no low tip on the charger", tipAndDismiss());
        // 100% while discharging is not a full tip; the full tip needs status FULL after charging.
        battery(100, discharging);
        assertNull(tipAndDismiss());
        battery(99, charging);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("Unplug-me", tipAndDismiss());
    }

    @Test
    public void weatherTipComesFromTheServer() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when configuring the client.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Records the path and the form body, so the test can check the endpoint and the token
            // sent.
            asked.add(ex.getRequestURI().getPath() + "?" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = ("{\"code\":200,\"msg\":\"ok\",\"data\":{\"city\":\"厦门市\",\"daily\":[{\"tempMax\":\"17\","
                    + "\"tempMin\":\"9\",\"textDay\":\"小雨\",\"textNight\":\"小雨\"}]}}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            Host.call("fg", "starry_native", "UpdateNetClient", "{\"domain\":\"http://127.0.0.1:" + server.getAddress().getPort()
                    + "/\",\"params\":{\"visitor\":\"v\",\"token\":\"t1\",\"platform\":\"android\",\"os\":\"15\","
                    + "\"version_name\":\"1\",\"channel\":\"c\",\"packageName\":\"p\",\"appversion\":\"1\"}}");
            interacts("9 WEATHER 300 w");
            until(() -> window(R.id.tv_interaction_content) != null);
            // The bubble text is built from city, textDay, tempMin~tempMax and a closing line
            // matched to the rain text.
            assertEquals("厦门市今日小雨，气温：9~17°C\n出门记得带伞哦~", text(R.id.tv_interaction_content));
            // The request goes to the weather path under the configured domain and carries the
            // client token t1.
            assertTrue(asked.get(0), asked.get(0).startsWith("/api/user/getWeather?") && asked.get(0).contains("token=t1"));
        } finally {
            // Stops the server and clears both the in-memory client and its stored params, so
            // later tests start without a client.
            server.stop(0);
            NetClientManager.Companion.getInstance().setNetClientEntity(null);
            SPUtils.getInstance().putString("flutter_app_net_client_params", "");
        }
    }
}
