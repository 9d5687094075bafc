/*
 * Enables the charge animation over starry_native, then sends power and battery broadcasts through
 * Host. It reads the overlays from Host.windows(), each rendered as its view ids with the images
 * or texts they show. launch writes a one-byte video file and gives Host the device state the
 * effect reads: that video with a 3000 ms length, overlay permission, and a battery level of 40.
 * Time moves only when pass idles the main looper, so the overlay's timed dismissal is tested over
 * exact spans. disable dismisses any shown view and turns the animation off, so each test starts
 * without one.
 */
package com.norrovex.starry_native.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** E4: setChargeAnim, then power connected -> overlay (unlocked) or BatteryEffectActivity (locked). */
@RunWith(RobolectricTestRunner.class)
public class BatteryEffectTest {
    private String video;

    @Before
    public void launch() throws Exception {
        Host.launch(null);
        File f = new File(Host.app().getFilesDir(), "charge.mp4");
        // One byte is enough for the file to exist; the 3000 passed with its path to Host.device
        // is what the timings below rest on.
        Files.write(f.toPath(), new byte[]{1});
        video = f.getPath();
        Host.device("video", video, "3000");
        Host.device("overlays", "true");
        Host.device("battery", "40");
    }

    @After
    public void disable() {
        BatteryEffectManager.Companion.getInstance().dismissView();
        setAnim(false);
    }

    private void setAnim(boolean enable) {
        // enable is spliced in as a bare JSON boolean, while the other fields stay the same in
        // every test.
        Host.call("fg", "starry_native", "setChargeAnim", "{\"path\":\"" + video
                + "\",\"type\":\"video\",\"mute\":true,\"name\":\"c\",\"id\":\"1\",\"enable\":" + enable + "}");
    }

    private static void plugIn() {
        Host.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
    }

    private static void level(Integer level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // A null level leaves the extra off, which covers a change broadcast that carries no
        // level.
        if (level != null) intent.putExtra("level", (int) level);
        Host.broadcast(intent);
    }

    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void powerConnectedShowsOverlayUpdatedAndDismissedAfterPlaying() {
        setAnim(true);
        plugIn();
        // Before any change broadcast, the overlay shows the level given in launch, 40%, with the
        // battery_50 image.
        assertEquals("[window iv_battery=battery_50 tv_battery=40% btn_close=ic_close]", Host.windows().toString());
        StringBuilder shown = new StringBuilder();
        // These levels sit on either side of 25, 50 and 75 to pin the image bands: 25 shows
        // battery_25, 26 to 50 battery_50, 51 to 75 battery_75, and 76 battery_100.
        for (Integer l : new Integer[]{25, 26, 50, 51, 75, 76, null}) {
            level(l);
            shown.append(Host.windows().get(0).replace(" btn_close=ic_close", "").replace("window", "").trim()).append(';');
        }
        // After the level-less broadcast the window lists no views at all, so its entry is empty
        // before the last ';'.
        assertEquals("iv_battery=battery_25 tv_battery=25%;iv_battery=battery_50 tv_battery=26%;"
                + "iv_battery=battery_50 tv_battery=50%;iv_battery=battery_75 tv_battery=51%;"
                + "iv_battery=battery_75 tv_battery=75%;iv_battery=battery_100 tv_battery=76%;;", shown.toString());
        // The overlay remains at 5000 ms and is gone by 6500 ms, which brackets the 6000 ms that
        // two 3000 ms loops take.
        pass(5000);
        assertEquals(1, Host.windows().size());
        pass(1500); // two loops of 3 s played
        assertEquals("[]", Host.windows().toString());
        // A later plug-in shows the overlay again, so dismissal does not switch the effect off.
        plugIn();
        assertEquals(1, Host.windows().size());
    }

    @Test
    public void lockedStartsActivityInsteadOfOverlay() {
        setAnim(true);
        plugIn();
        assertEquals(1, Host.windows().size());
        // Once the device is locked, the next connect is expected to clear the window and start
        // BatteryEffectActivity instead.
        Host.device("locked", "true");
        // The count taken here is the index the newly started activity will have in Host.RUNNING.
        int running = Host.RUNNING.size();
        plugIn();
        assertEquals("[]", Host.windows().toString());
        BatteryEffectActivity activity = (BatteryEffectActivity) Host.RUNNING.get(running);
        assertEquals("40%", ((TextView) activity.findViewById(R.id.tv_battery)).getText().toString());
        // 6500 ms is past two 3000 ms loops, and by then the activity is finishing.
        pass(6500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disabledEffectOrNoOverlayPermissionShowsNothing() {
        setAnim(false);
        // With the effect off, neither the unlocked nor the locked connect shows a window or
        // starts anything.
        plugIn();
        Host.device("locked", "true");
        int running = Host.RUNNING.size();
        plugIn();
        // The windows and the activity count are joined into one string, so a single assertion
        // checks both.
        assertEquals("[]" + running, Host.windows() + "" + Host.RUNNING.size());
        setAnim(true);
        Host.device("locked", "false");
        // Even with the effect enabled again, a connect without overlay permission shows nothing.
        Host.device("overlays", "false");
        plugIn();
        assertEquals("[]", Host.windows().toString());
    }
}
