/*
 * Exercises the vap_widget platform view through its own method channel, whose name ends in the
 * view id 5 given at creation. Each test writes a one-byte file, registers its path with
 * Host.device as a video, creates the view and clears TO_DART so only later callbacks are seen.
 * Calls answer maps such as {stat=success}, while player events reach Dart as method calls on the
 * same channel. The main looper is advanced by hand to let playback run.
 */
package com.norrovex.starry_native.vap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lansabex.flutter.android.Host;
import com.lansabex.flutter.android.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import io.flutter.plugin.platform.PlatformView;

/** E9 vap_widget: the platform view driven through vap_widget_controller_<id>. */
@RunWith(RobolectricTestRunner.class)
public class NativeVapViewTest {
    private static final String CHANNEL = "vap_widget_controller_5";
    private ActivityController<MainActivity> main;
    private PlatformView view;
    private String video;

    @Before
    public void create() throws Exception {
        main = Host.launch(null);
        File f = new File(Host.app().getFilesDir(), "anim.mp4");
        Files.write(f.toPath(), new byte[]{1});
        video = f.getPath();
        // The playback timing the tests rely on depends on the value registered here with the
        // path.
        Host.device("video", video, "1000");
        view = Host.view("fg", "vap_widget", 5, null);
        Host.TO_DART.clear();
    }

    @After
    public void dispose() {
        view.dispose();
    }

    private static String call(String method, String json) {
        // Concatenating an empty string turns a null value into the text null, so every answer
        // compares as a string.
        return Host.call("fg", CHANNEL, method, Host.json(json)).value + "";
    }

    private static String callbacks() {
        // Strips the engine and channel prefix so each entry reads as method and arguments, then
        // clears TO_DART so the next read shows only newer callbacks.
        String s = Host.toDart(CHANNEL).toString().replace("fg " + CHANNEL + " ", "");
        Host.TO_DART.clear();
        return s;
    }

    private static void pass(long ms) {
        // Advances the main looper's clock and runs player work that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void eachCallAnswersAndPlayerCallbacksReachDart() {
        assertEquals("{stat=success}", call("playPath", "{\"path\":\"" + video + "\",\"loop\":2,\"mute\":true}"));
        assertEquals("{stat=true}", call("stat", null));
        // onVideoStart is sent at once, before any time passes.
        assertEquals("[onVideoStart {}]", callbacks());
        assertEquals("{stat=success}{stat=success}{stat=success}",
                call("pause", null) + call("resume", null) + call("mute", "{\"state\":false}"));
        // With loop 2, 2000 ms is enough for playback to end: complete and destroy are reported,
        // then stat reads false.
        pass(2000);
        assertEquals("[onVideoComplete {}, onVideoDestroy {}]{stat=false}", callbacks() + call("stat", null));
        assertEquals("{stat=success}", call("playAsset", "{\"asset\":\"none.mp4\"}"));
        // A missing asset still answers success; the failure only arrives as an onFailed callback
        // carrying type 10007 and the flutter_assets path.
        assertEquals("[onFailed {msg=asset can't read: flutter_assets/none.mp4, type=10007}]", callbacks());
        call("playPath", "{\"path\":\"" + video + "\",\"audio_path\":\"" + video + "\",\"audio_loop\":1}");
        assertEquals("{stat=success}", call("stop", null));
        // Stopping a play that has a separate audio file reports start and destroy, with no
        // complete in between.
        assertEquals("[onVideoStart {}, onVideoDestroy {}]", callbacks());
    }

    @Test
    public void missingVideoOrAudioFileAnswersAnErrorAndPlaysNothing() {
        // A missing video or audio path answers an error, and nothing starts, as the false stat
        // and the empty callback list confirm.
        assertEquals("error", Host.call("fg", CHANNEL, "playPath", Host.json("{\"path\":\"/no/such.mp4\"}")).kind);
        assertEquals("error", Host.call("fg", CHANNEL, "playPath", Host.json("{\"path\":\"" + video + "\",\"audio_path\":\"/no/such.mp3\"}")).kind);
        assertEquals("notImplemented", Host.call("fg", CHANNEL, "noSuchMethod", null).kind);
        assertEquals("{stat=false}[]", call("stat", null) + callbacks());
    }

    @Test
    public void windowFocusPausesAndResumesUnlessDartPaused() {
        call("playPath", "{\"path\":\"" + video + "\"}");
        // Leaving the activity holds playback, so it is still running after 1500 ms; once resumed
        // it ends within another 1000 ms.
        main.pause();
        pass(1500);
        assertEquals("{stat=true}", call("stat", null));
        main.resume();
        pass(1000);
        assertEquals("{stat=false}", call("stat", null));
        call("playPath", "{\"path\":\"" + video + "\"}");
        // A pause asked for by Dart is kept across the activity's pause and resume, so playback is
        // still unfinished after 1500 ms.
        call("pause", null);
        main.pause().resume();
        pass(1500);
        assertEquals("{stat=true}", call("stat", null));
    }
}
