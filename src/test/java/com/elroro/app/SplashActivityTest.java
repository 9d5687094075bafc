/*
 * Launches MainActivity through Host and checks the content view's children as simulated time
 * passes. The splash must sit above the FlutterView, stay fully opaque at 1400 ms and be gone by
 * 2100 ms. A restart or a second launch must show no splash. Each test destroys its activities
 * through Host at the end.
 */
package com.elroro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lansabex.flutter.android.Host;
import com.lansabex.flutter.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.flutter.embedding.android.FlutterView;

/** A5: the splash over the launcher's content, hidden by GameCore 1.5 s after the first start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static ViewGroup content(ActivityController<MainActivity> main) {
        return main.get().findViewById(android.R.id.content);
    }

    @Test
    public void splashCoversLauncherThenFadesOut() {
        ActivityController<MainActivity> main = Host.launch(null);
        ViewGroup content = content(main);
        // Index 0 is the FlutterView and index 1 is the splash drawn above it.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FlutterView);
        Host.idle(1400);
        // Alpha is still exactly 1 at 1400 ms, so the fade starts later; 700 ms more removes the
        // splash.
        assertEquals(1f, content.getChildAt(1).getAlpha(), 0f);
        Host.idle(700);
        assertEquals(1, content.getChildCount());
        Host.activity(main, "destroy", null);
    }

    @Test
    public void splashIsShownOnlyOnTheFirstStart() {
        ActivityController<MainActivity> main = Host.launch(null);
        Host.idle(2100);
        // Stop, restart, start and resume on the same activity bring no new splash.
        main.pause().stop().restart().start().resume();
        Host.idle(0);
        assertEquals(1, content(main).getChildCount());
        // A second launch also starts with only the FlutterView.
        ActivityController<MainActivity> second = Host.launch(null);
        assertEquals(1, content(second).getChildCount());
        Host.activity(main, "destroy", null);
        Host.activity(second, "destroy", null);
    }
}
