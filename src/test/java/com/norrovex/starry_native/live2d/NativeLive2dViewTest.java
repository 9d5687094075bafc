/*
 * Tests the platform view made for "live2d_widget". Host.view builds it with a model dir, a config
 * file, custom speak data and a duration of 300. Each view is then driven by method calls on its
 * own channel, "live2d_widget_controller_<id>". One test checks that a native tap motion shows the
 * custom speak text as an extra child that goes away after idling, and that every controller
 * method replies {stat=success} and reaches the model. The other checks that activity pause and
 * resume toggle the model's paused flag, unless Dart paused it first.
 */
package com.norrovex.starry_native.live2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lansabex.flutter.android.Host;
import com.lansabex.flutter.android.MainActivity;
import com.telvifen.demo.JniBridgeJava;
import com.telvifen.demo.Live2dAniView;
import com.telvifen.demo.Live2dView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import io.flutter.plugin.platform.PlatformView;

/** E9 live2d_widget: NativeLive2dView from its factory, driven through live2d_widget_controller_<id>. */
@RunWith(RobolectricTestRunner.class)
public class NativeLive2dViewTest {
    /**
     * Holds the last view made by create, so dispose() can release it after each test; it stays
     * null if a test makes none.
     */
    private PlatformView view;

    @After
    public void dispose() {
        if (view != null) view.dispose();
    }

    private Live2dView create(int id) {
        // The "data" value is a JSON string nested inside the args JSON, hence the double
        // escaping; useCustom true with one speak entry is what makes "Hello" appear later.
        view = Host.view("fg", "live2d_widget", id, Host.json("{\"dir\":\"/pets/a\",\"config\":\"a.model3.json\","
                + "\"data\":\"{\\\"useCustom\\\":true,\\\"speaks\\\":[{\\\"text\\\":\\\"Hello\\\",\\\"audio\\\":\\\"\\\"}]}\",\"duration\":300}"));
        return (Live2dView) view.getView();
    }

    private static Object call(int id, String method, String args) {
        // The channel name carries the view id, so the id given here must match the one passed to
        // create.
        return Host.call("fg", "live2d_widget_controller_" + id, method, Host.json(args)).value;
    }

    @Test
    public void widgetAnswersEveryControllerCall() {
        Host.launch(null);
        Live2dView live2d = create(7);
        Live2dAniView ani = live2d.live2dAniView;
        // Reports a "tap" motion from the native side for this view's uuid, which makes the view
        // show its speak bubble.
        JniBridgeJava.OnChangeMotionFromNative(ani.jniBridgeJava.uuid, "tap", "voice.mp3", 5f, 5f);
        Host.idle(0);
        // The speak text is added as child 1 of the Live2dView.
        assertEquals("Hello", ((TextView) live2d.getChildAt(1)).getText().toString());
        Host.idle(2100);
        // After 2100 ms of idling the bubble has been removed, leaving one child.
        assertEquals(1, live2d.getChildCount());

        // Pairs of method name and JSON args; pause and resume take null args.
        String[][] calls = {{"pause", null}, {"resume", null}, {"changeScene", "{\"dir\":\"/pets/b\",\"config\":\"b.model3.json\"}"},
                {"setModelTranslate", "{\"x\":0.5,\"y\":-0.25}"}, {"setModelScale", "{\"scale\":1.5}"},
                {"setCustomData", "{\"data\":\"{\\\"extra_data\\\":\\\"tap_body\\\"}\"}"},
                {"PlayVoice", "{\"audioPath\":\"/pets/none.mp3\"}"}, {"captureView", "{\"path\":\"/pets/shot.png\"}"}};
        for (String[] c : calls) {
            // The method name is the assertion message, so a failure names the call;
            // String.valueOf turns the reply map into "{stat=success}".
            assertEquals(c[0], "{stat=success}", String.valueOf(call(7, c[0], c[1])));
        }
        // setModelScale 1.5 must reach the model view exactly, and the extra_data of setCustomData
        // ends up in motionExcludes.
        assertEquals(1.5f, ani.modelScale, 0f);
        assertEquals("tap_body", ani.motionExcludes);
    }

    private static boolean paused(Live2dView live2d) throws Exception {
        // The paused field is private, so it is read by reflection and renaming it breaks this
        // helper.
        Field f = Live2dAniView.class.getDeclaredField("paused");
        f.setAccessible(true);
        return f.getBoolean(live2d.live2dAniView);
    }

    @Test
    public void focusPausesAndResumesUnlessDartPaused() throws Exception {
        ActivityController<MainActivity> main = Host.launch(null);
        Live2dView live2d = create(8);
        main.pause();
        assertTrue(paused(live2d));
        main.resume();
        assertFalse(paused(live2d));
        call(8, "pause", null);
        // An activity pause and resume after a Dart pause must not clear the Dart pause.
        main.pause().resume();
        assertTrue("paused by Dart stays paused", paused(live2d));
        call(8, "resume", null);
        assertFalse(paused(live2d));
    }
}
