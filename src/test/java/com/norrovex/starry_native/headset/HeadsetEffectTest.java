/*
 * Tests the headset card over starry_native. launch grants overlay permission and registers one
 * bonded device, BUDS, with a battery of 70. Each test then sets nicknames and enables the
 * animation before Host.device or a headset-plug broadcast reports a connection. The card is read
 * through Host.windows(), which lists the shown views with their images or texts. pass moves the
 * main looper's clock, so the card's timed close is tested over exact spans. disable dismisses any
 * card and turns the animation off.
 */
package com.norrovex.starry_native.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.lansabex.flutter.android.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** E5: setHeadsetAnim, headset nicknames, and the card shown on connect. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetEffectTest {
    /**
     * The device's address; nicknames are keyed by it, not by the name Buds.
     */
    private static final String BUDS = "AA:BB:CC:DD:EE:01";

    @Before
    public void launch() {
        Host.launch(null);
        Host.device("overlays", "true");
        Host.device("bonded", "Buds", BUDS, "70");
    }

    @After
    public void disable() {
        HeadsetEffectManager.Companion.getInstance().dismissView();
        setAnim("video", false);
    }

    private static String call(String method, String json) {
        // The reply value is turned into a string, which is "null" when there is none.
        return String.valueOf(Host.call("fg", "starry_native", method, json).value);
    }

    private static void setAnim(String type, boolean enable) {
        // The path points to no file, yet the card is still expected to show riv_bg as an image.
        call("setHeadsetAnim", "{\"path\":\"/none.mp4\",\"type\":\"" + type + "\",\"mute\":true,\"name\":\"h\",\"id\":\"2\",\"enable\":" + enable + "}");
    }

    private static void nickname(String address, String nickname) {
        // name is always sent as x, yet getBluetoothHeadsetList reports the device's own name, as
        // the Buds check below shows.
        call("setHeadsetNickname", "{\"nickname\":\"" + nickname + "\",\"name\":\"x\",\"address\":\"" + address + "\"}");
    }

    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void bluetoothConnectShowsCardWithNicknameUntilDisconnect() {
        nickname(BUDS, "My buds");
        setAnim("video", true);
        Host.device("connect", BUDS);
        // The card is checked after 1000 ms of idle time.
        pass(1000);
        // A battery of 70 falls into the headset_battery_75 image, and the volume reads 0%.
        assertEquals("[window riv_bg=image tv_headset_name=My buds iv_battery=headset_battery_75 tv_battery=70%"
                + " iv_volume=headset_volume_0 tv_volume=0% btn_close=ic_close]", Host.windows().toString());
        // Disconnect closes the card at once, with no idle time.
        Host.device("disconnect", BUDS);
        assertEquals("[]", Host.windows().toString());

        // a device whose name the system does not give shows its nickname all the same
        for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) shadowOf(d).setName(null);
        Host.device("connect", BUDS);
        pass(1000);
        assertTrue(Host.windows().toString(), Host.windows().toString().contains("tv_headset_name=My buds"));
    }

    @Test
    public void nicknameLookupByAddress() throws Exception {
        Host.device("bonded", "Speaker", "AA:BB:CC:DD:EE:02", "50");
        // A second nickname for the same address replaces the first, and a nickname for an address
        // with no bonded device is still saved.
        nickname(BUDS, "First");
        nickname(BUDS, "Second");
        nickname("AA:BB:CC:DD:EE:09", "Gone");
        // Each bonded device is listed with its nickname, which is empty when none was set, as
        // Speaker shows.
        String list = call("getBluetoothHeadsetList", null);
        assertTrue(list, list.contains("{\"nickname\":\"Second\",\"name\":\"Buds\",\"address\":\"" + BUDS + "\"}"));
        assertTrue(list, list.contains("{\"nickname\":\"\",\"name\":\"Speaker\",\"address\":\"AA:BB:CC:DD:EE:02\"}"));
        // The nicknames persist to headset_list.json beside the widget configs, which keeps Gone
        // but not First.
        File saved = new File(Host.app().getExternalFilesDir("AWAssets/Conf"), "headset_list.json");
        String json = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(json, json.contains("\"nickname\":\"Second\"") && json.contains("\"nickname\":\"Gone\"") && !json.contains("First"));
    }

    @Test
    public void wiredPlugShowsPhoneBatteryAndClosesOnUnplugOrAfterTenSeconds() {
        // The image type adds iv_cover to the card, which the video card did not show.
        setAnim("img", true);
        // A wired plug shows the phone's own battery, 10 here, as headset_battery_10.
        Host.device("battery", "10");
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        Host.broadcast(plug);
        pass(1000);
        assertEquals("[window riv_bg=image iv_cover=image iv_battery=headset_battery_10 tv_battery=10%"
                + " iv_volume=headset_volume_0 tv_volume=0% btn_close=ic_close]", Host.windows().toString());
        Host.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals("[]", Host.windows().toString());
        Host.broadcast(plug);
        // 9900 ms after the plug the card is still up; 200 ms more passes the ten-second mark, and
        // the card closes.
        pass(9900);
        assertEquals(1, Host.windows().size());
        pass(200);
        assertEquals("[]", Host.windows().toString());
    }
}
