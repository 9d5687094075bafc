/*
 * Drives the push message popup. start points the push settings at a local HttpServer that records
 * every requested path and answers 404, grants overlay permission, resets the shared message queue
 * and starts WindowServiceNew. show fills that queue and posts the first message on EventBus, as a
 * sender would. popup finds the window by its reply button among the window manager's views, and
 * text and click act on views inside it. closePopup ends the service and resets UtilsKt's domain
 * and env; FlutterEmasPushPluginTest calls it as well.
 */
package com.norrovex.starry_native.flutter_emas_push.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.R;
import com.norrovex.starry_native.flutter_emas_push.UtilsKt;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.collections.ArrayDeque;

/** The message popup: queue, next, close, reply (-> MainActivity type 2). */
@RunWith(RobolectricTestRunner.class)
public class WindowServiceNewTest {
    /**
     * The server's own threads write to this list while the test reads it, hence a copy-on-write
     * list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            // Every request gets 404 with no body (-1), since only the requested paths matter.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        Host.launch(null);
        // The env "test" sent here shows up in the avatar path expected below.
        EventBus.getDefault().post(new InitPushServiceData("acc", "138", "http://127.0.0.1:" + server.getAddress().getPort(), "test"));
        ShadowSettings.setCanDrawOverlays(true);
        // The queue is held on the companion and would otherwise carry messages from one test into
        // the next, so each test gets a fresh one.
        WindowServiceNew.Companion.setMagicMessages(new MagicMessages(new ArrayDeque<>(), null, 2));
        Host.startService(WindowServiceNew.class.getName(), new Intent());
        // Cleared after the service starts, so a later Host.toDart check sees only what the test
        // itself caused.
        Host.TO_DART.clear();
    }

    @After
    public void stop() {
        server.stop(0);
        closePopup();
    }

    /** Ends the popup service and drops the push settings a test gave. */
    public static void closePopup() {
        // Each running WindowServiceNew is destroyed by hand and dropped from Host.RUNNING in the
        // same pass.
        Host.RUNNING.removeIf(o -> {
            if (o instanceof WindowServiceNew) ((WindowServiceNew) o).onDestroy();
            return o instanceof WindowServiceNew;
        });
        // An empty domain and env "release" are what closePopup leaves for the next test.
        UtilsKt.setG_domain("");
        UtilsKt.setEnv("release");
    }

    private static PushEventData message(String nick, String uuid, String avatar) {
        // The view id is built from the nickname, so Ann's is v-Ann; the remaining fields are the
        // same for every message.
        return new PushEventData(nick, uuid, avatar, "v-" + nick, "gift", "", 1, "video", "");
    }

    /** Queues the messages and announces the first, as a sender does. */
    private static void show(PushEventData... messages) {
        // Only the first message is posted; the rest wait in the queue for the next button.
        for (PushEventData m : messages) WindowServiceNew.Companion.getMagicMessages().getMessages().addLast(m);
        EventBus.getDefault().post(messages[0]);
        // Zero idle runs what the post queued on the main looper, so the popup is up before the
        // test looks.
        Host.idle(0);
    }

    /** The popup's window, null when none is shown. */
    private static View popup() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Any window that holds reply_button counts as the popup.
            if (v.findViewById(R.id.reply_button) != null) return v;
        }
        // Null means no popup is shown; text and click would then throw a NullPointerException.
        return null;
    }

    private static String text(int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }

    private static void click(int id) {
        popup().findViewById(id).performClick();
        Host.idle(0);
    }

    @Test
    public void nextShowsTheQueuedMessageWithItsAvatarThenCloses() {
        show(message("Ann", "u1", "a1"), message("Bob", "u2", "b2"));
        assertEquals("Ann", text(R.id.nickname));
        // The count shows 1 while Ann is shown and Bob waits.
        assertEquals("1", text(R.id.message_count_text));

        click(R.id.message_button);
        assertEquals("Bob", text(R.id.nickname));
        // Once the queue is empty after Bob, the count is hidden as INVISIBLE, which keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, popup().findViewById(R.id.message_count_text).getVisibility());
        // The loop idles 30 ms at a time for up to 100 tries, until the server has logged Bob's
        // avatar path, built from uuid u2 and avatar b2.
        for (int i = 0; i < 100 && !asked.contains("/user/test/u2/avatar/b2.png"); i++) Host.idle(30);
        assertTrue(asked.toString(), asked.contains("/user/test/u2/avatar/b2.png"));

        // Pressing next with no message left closes the popup and clears the current message.
        click(R.id.message_button);
        assertNull(popup());
        assertNull(WindowServiceNew.Companion.getMagicMessages().getCurrentMessage());
    }

    @Test
    public void draggingTheBackgroundMovesThePopupWithoutGoingNext() {
        show(message("Ann", "u1", "a1"));
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup().getLayoutParams();
        int x = at.x, y = at.y;
        // A drag of 50, 30 that starts on bg_next_button should move the window by that much and
        // not count as a tap on next.
        Host.touch("bg_next_button", 50, 30);
        at = (WindowManager.LayoutParams) popup().getLayoutParams();
        assertEquals((x + 50) + "," + (y + 30), at.x + "," + at.y);
        assertEquals("Ann", text(R.id.nickname));
    }

    @Test
    public void closeDropsTheQueueAndReplyOpensTheAppWithIt() {
        show(message("Ann", "u1", "a1"), message("Bob", "u2", "b2"));
        // Close drops Bob along with Ann, not just the message on screen.
        click(R.id.close_button);
        assertNull(popup());
        assertTrue(WindowServiceNew.Companion.getMagicMessages().getMessages().isEmpty());

        show(message("Cat", "u3", "c3"), message("Dan", "u4", "d4"));
        click(R.id.reply_button);
        // The started activity is run before checking what it sent to Dart.
        Host.runStarted();
        assertNull(popup());
        // The reply sends openViewByIntent once, with Dan still in messages and Cat as
        // current_message.
        assertEquals(1, Host.toDart("fg WIDGET_RENDERER_CHANNEL openViewByIntent",
                "\"messages\":[{\"nickname\":\"Dan\"", "\"current_message\":{\"nickname\":\"Cat\"").size());
    }
}
