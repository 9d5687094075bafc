/*
 * Calls methods on the starry_native channel through Host.call. It checks each reply's value, or
 * its kind when the method is unknown or fails. Robolectric shadows supply the device answers: the
 * battery capacity and the active network are set just before the calls that read them. playVoice
 * is tested with a WAV file written to a JUnit temporary folder, and the reply gives that file's
 * length in milliseconds.
 */
package com.norrovex.starry_native;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;

import com.lansabex.flutter.android.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import io.flutter.embedding.engine.dart.DartExecutor.DartReply;

/** E1 and E3 on the "starry_native" channel. */
@RunWith(RobolectricTestRunner.class)
public class StarryNativePluginTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void launch() {
        Host.launch(null);
    }

    private static DartReply call(String method, Object arguments) {
        return Host.call("fg", "starry_native", method, arguments);
    }

    @Test
    public void deviceQuestions() {
        // The reply is "Android " followed by Build.VERSION.RELEASE, so it follows whatever SDK
        // Robolectric runs.
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null).value);
        shadowOf((BatteryManager) Host.app().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        assertEquals(57, call("getBatteryLevel", null).value);
        // Robolectric starts with an active network, so this first check is true. Clearing the
        // active NetworkInfo makes the next check false.
        assertEquals(true, call("isNetworkAvailable", null).value);
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(false, call("isNetworkAvailable", null).value);
        assertEquals(false, call("isLive2DWallpaperOpened", null).value);
        assertEquals(true, call("checkManagerStoragePermission", null).value);

        assertEquals("success", call("applyManagerStoragePermission", null).value);
        // An unknown method gets a notImplemented reply, read from kind because it carries no
        // value.
        assertEquals("notImplemented", call("noSuchMethod", null).kind);
    }

    @Test
    public void playVoiceAnswersTheFilesLength() throws Exception {
        File wav = dir.newFile("voice.wav");
        // 8000 Hz, 16-bit, mono, signed and little-endian: 2 bytes per frame at 8000 frames a
        // second.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // The buffer is 2 * 8000 * 3 / 2 = 24000 bytes, or 12000 frames, and 12000 / 8000 gives
        // 1.5 s, which the reply reports as 1500.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[2 * 8000 * 3 / 2]), format, 12000),
                AudioFileFormat.Type.WAVE, wav);
        Map<?, ?> played = (Map<?, ?>) call("playVoice", Host.json("{\"path\":\"" + wav + "\"}")).value;
        assertEquals("success", played.get("stat"));
        assertEquals(1500L, played.get("duration"));
        // With no arguments the call still replies, with duration 0.
        assertEquals(0L, ((Map<?, ?>) call("playVoice", null).value).get("duration"));
        // A path with no file behind it gets notImplemented instead of a value.
        assertEquals("notImplemented", call("playVoice", Host.json("{\"path\":\"" + dir.getRoot() + "/none.wav\"}")).kind);
    }
}
