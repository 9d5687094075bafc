/*
 * Drives MainActivity through the Host helpers and checks what it sends to the Dart engines, which
 * Host records in TO_DART as strings of the form "engine CHANNEL method args". Each test starts
 * from a freshly launched activity with that record cleared. It then feeds intents through
 * onNewIntent or a fresh launch, and asks the bridge for stored values the way Dart does: a JSON
 * message that names a native method and a callback. Answers come back on BRIDGE_METHOD_CHANNEL as
 * "MethodCaller callback#payload". Tests that bind a widget use BIND_ID, and the teardown deletes
 * that binding so later tests start without it.
 */
package com.lansabex.flutter.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lansabex.xxzj.appwidget.AppWidgetMgr;
import com.lansabex.xxzj.middleware.PIPActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** A2-A4 and B2: the launcher, its intents and the widget messages it answers itself. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every widget this class binds uses this id, and close() deletes its binding data after each
     * test so no binding carries into the next test.
     */
    private static final int BIND_ID = 7301;
    private ActivityController<MainActivity> main;

    @Before
    public void launch() {
        // Messages sent while the activity starts are cleared, so each test's assertions cover
        // only the traffic it causes itself.
        main = Host.launch(null);
        Host.TO_DART.clear();
    }

    @After
    public void close() {
        AppWidgetMgr.Companion.getInstance().deleteAppWidgetData(Host.app(), BIND_ID);
        // Tests that destroy the activity themselves, such as the lifecycle and relaunch tests,
        // would otherwise destroy it a second time.
        if (!main.get().isDestroyed()) Host.activity(main, "destroy", null);
    }

    /**
     * Builds the request Dart sends over the bridge. callNativeMethod names the native method, and
     * the single nativeCallbackMethod entry is the name the answer comes back under, e.g.
     * ask("fg", "getIntentParams", "cbI") is answered as "MethodCaller cbI#...".
     */
    private static void ask(String which, String method, String callback) {
        Host.message(which, "BRIDGE_MESSAGE_CHANNEL",
                "{\"callNativeMethod\":\"" + method + "\",\"nativeCallbackMethod\":[\"" + callback + "\"]}");
    }

    private void open(Intent intent) {
        Host.activity(main, "newIntent", intent);
    }

    /**
     * intent_type_params decides the handling: per the tests below, types 1 and 2 open the view
     * through openViewByIntent, while type 9 only replaces the params that getIntentParams answers
     * with. intent_key_aw_params is passed on unchanged.
     */
    private static Intent widgetTap(int type, String params) {
        return new Intent().putExtra("intent_type_params", type).putExtra("intent_key_aw_params", params);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Binds a widget as Dart does when one is dragged onto the home screen. */
    private static void bindWidget() {
        // saveTemplate takes params as a JSON string nested inside the JSON arguments, hence the
        // double escaping. Its size, type, wid and uniqueId are the fields later found in
        // getAppWidgetBindingData's answer.
        Host.call("fg", "WIDGET_RENDERER_CHANNEL", "saveTemplate", Host.json("{\"bindId\":" + BIND_ID
                + ",\"params\":\"{\\\"size\\\":\\\"2x2\\\",\\\"type\\\":\\\"clock\\\",\\\"uniqueId\\\":730100,\\\"wid\\\":\\\"w7301\\\"}\"}"));
    }

    @Test
    public void launcherRunsForegroundEngineAndReportsLifecycle() {
        // Only the activity's own engine runs foregroundMain and carries the bridge and widget
        // channels, while the bg and base engines need only starry_native.
        assertEquals("foregroundMain", Host.engine("fg").getDartExecutor().getDartEntrypoint().dartEntrypointFunctionName);
        assertTrue(Host.engine("fg").getDartExecutor().getChannels().containsAll(Arrays.asList(
                "BRIDGE_MESSAGE_CHANNEL", "WIDGET_RENDERER_CHANNEL", "starry_native")));
        for (String engine : new String[]{"bg", "base"}) {
            assertTrue(engine, Host.engine(engine).getDartExecutor().getChannels().contains("starry_native"));
        }
        // a pause within 700 ms of the resume cancels its late "1"
        Host.activity(main, "pause", null);
        Host.idle(800);
        Host.activity(main, "resume", null);
        // Waiting past 700 ms lets the resume's delayed focus "1" arrive before the next step
        // runs.
        Host.idle(800);
        Host.activity(main, "unfocus", null);
        // Back is forwarded to Dart as onBackPressed instead of finishing the activity.
        Host.activity(main, "back", null);
        assertFalse(main.get().isFinishing());
        Host.activity(main, "destroy", null);
        // The whole BRIDGE_METHOD_CHANNEL traffic is compared in the exact order it was sent, so
        // any extra, missing or reordered lifecycle call fails the test.
        assertEquals(Arrays.asList(
                "fg BRIDGE_METHOD_CHANNEL onWindowFocusChanged 0",
                "fg BRIDGE_METHOD_CHANNEL onWindowFocusChanged 1",
                "fg BRIDGE_METHOD_CHANNEL onCloseChooseWidget 1",
                "fg BRIDGE_METHOD_CHANNEL onBackPressed ",
                "fg BRIDGE_METHOD_CHANNEL onWindowFocusChanged 0",
                "fg BRIDGE_METHOD_CHANNEL initRoute "), Host.toDart("fg BRIDGE_METHOD_CHANNEL"));
    }

    @Test
    public void startsFromAWidgetOrALinkOpenTheirViewOnceAlsoOnAReusedEngine() {
        // Destroying the activity and resetting MainActivity's engine makes the next launch a cold
        // start. The second launch below skips that reset, so it starts with whatever engine the
        // first launch left set.
        Host.activity(main, "destroy", null);
        MainActivity.Companion.setEngine(null);
        String params = "{\"bindId\":" + BIND_ID + ",\"size\":\"2x2\"}";
        main = Host.launch(widgetTap(2, params));
        // singletonList checks that the launch intent's view opens exactly once.
        assertEquals(Collections.singletonList("fg WIDGET_RENDERER_CHANNEL openViewByIntent " + params), Host.toDart("fg WIDGET"));
        Host.activity(main, "destroy", null);
        Host.TO_DART.clear();
        main = Host.launch(link("lansabex://open?type=shop"));
        // A link without friendUuid is answered with an empty friendUuid rather than leaving the
        // field out.
        assertEquals(Collections.singletonList("fg WIDGET_RENDERER_CHANNEL openViewByUrlScheme {\"type\":\"shop\",\"friendUuid\":\"\"}"), Host.toDart("fg WIDGET"));
    }

    @Test
    public void deepLinkOpensItsViewAndIsAnsweredLater() {
        // friendUuid is passed through only for invite_friend: this shop link's u-9 comes out as
        // "" in both the opened view and the later answer.
        open(link("lansabex://open?type=shop&friendUuid=u-9"));
        // A link without a type and an intent without ACTION_VIEW send nothing, and they leave the
        // stored params as they were, as cbU's answer shows.
        open(link("lansabex://open?page=2"));
        open(new Intent().setData(Uri.parse("lansabex://open?type=other")));
        ask("fg", "getUrlSchemeParams", "cbU");
        open(link("lansabex://open?type=invite_friend&friendUuid=u-42"));
        ask("fg", "getUrlSchemeParams", "cbV");
        assertEquals(Arrays.asList(
                "fg WIDGET_RENDERER_CHANNEL openViewByUrlScheme {\"type\":\"shop\",\"friendUuid\":\"\"}",
                "fg BRIDGE_METHOD_CHANNEL MethodCaller cbU#{\"type\":\"shop\",\"friendUuid\":\"\"}",
                "fg WIDGET_RENDERER_CHANNEL openViewByUrlScheme {\"type\":\"invite_friend\",\"friendUuid\":\"u-42\"}",
                "fg BRIDGE_METHOD_CHANNEL MethodCaller cbV#{\"type\":\"invite_friend\",\"friendUuid\":\"u-42\"}"), Host.TO_DART);
    }

    @Test
    public void widgetTapOpensItsViewAndRerendersThatWidget() {
        // Binding first gives the tapped bindId a template to rerender, and the bind's own
        // messages are cleared.
        bindWidget();
        Host.TO_DART.clear();
        String params = "{\"bindId\":" + BIND_ID + ",\"size\":\"2x2\"}";
        open(widgetTap(1, params));
        ask("fg", "getIntentParams", "cbI");
        assertEquals(Arrays.asList(
                "fg WIDGET_RENDERER_CHANNEL openViewByIntent " + params,
                "fg BRIDGE_METHOD_CHANNEL MethodCaller cbI#" + params), Host.toDart("fg"));
        // The rerender reaches the bg engine asynchronously, so the test idles before looking for
        // it.
        Host.idle(2500);
        assertFalse(Host.toDart("bg WIDGET_RENDERER_CHANNEL UpdateTemplateView {\"bindId\":" + BIND_ID + ",").isEmpty());
    }

    @Test
    public void widgetIntentTypesAndMissingParams() {
        open(widgetTap(2, "{\"bindId\":2}"));
        open(widgetTap(9, "{\"bindId\":9}"));
        ask("fg", "getIntentParams", "cb9");
        // An intent without widget params makes getIntentParams answer null, so earlier params do
        // not outlive the intent that brought them.
        open(new Intent());
        ask("fg", "getIntentParams", "cbNone");
        assertEquals(Arrays.asList(
                "fg WIDGET_RENDERER_CHANNEL openViewByIntent {\"bindId\":2}",
                "fg BRIDGE_METHOD_CHANNEL MethodCaller cb9#{\"bindId\":9}",
                "fg BRIDGE_METHOD_CHANNEL MethodCaller cbNone#null"), Host.toDart("fg"));
    }

    @Test
    public void widgetMessagesAreAnsweredByTheAppNotTheBridge() {
        bindWidget();
        Host.TO_DART.clear();
        ask("fg", "getAppWidgetBindingData", "cbF");
        // The binding data is answered on both the fg and bg engines, but getIntentParams only on
        // fg, so cbNone never appears.
        ask("bg", "getAppWidgetBindingData", "cbB");
        ask("bg", "getIntentParams", "cbNone");
        Host.engine("fg").getDartExecutor().sendMessageFromDart("BRIDGE_MESSAGE_CHANNEL",
                "{\"callNativeMethod\":\"playPIPVideo\",\"nativeCallbackMethod\":[\"cbP\"]}");

        // This is the stored entry's prefix in its saved field order, and it is matched with
        // contains because more fields may follow.
        String bound = "{\"bindId\":" + BIND_ID + ",\"size\":\"2x2\",\"type\":\"clock\",\"wid\":\"w7301\",\"uniqueId\":730100";
        assertEquals(1, Host.toDart("MethodCaller cbF#").size());
        assertTrue(Host.toDart("fg BRIDGE_METHOD_CHANNEL MethodCaller cbF#{\"appWidgets\":[").get(0).contains(bound));
        assertEquals(1, Host.toDart("MethodCaller cbB#").size());
        assertTrue(Host.toDart("bg BRIDGE_METHOD_CHANNEL MethodCaller cbB#{\"appWidgets\":[").get(0).contains(bound));
        assertEquals(Collections.emptyList(), Host.toDart("cbNone"));
        // playPIPVideo starts PIPActivity, which has to be declared in the manifest to resolve,
        // and it sends no callback answer.
        Intent pip = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(PIPActivity.class.getName(), pip.getComponent().getClassName());
        assertNotNull(Host.app().getPackageManager().resolveActivity(pip, 0));
        assertEquals(Collections.emptyList(), Host.toDart("cbP"));
    }
}
