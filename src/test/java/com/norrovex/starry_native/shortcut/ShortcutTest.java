/*
 * Drives the shortcut feature of the starry_native channel: opening the picker sheet for a slot
 * index, searching its installed-app list, picking a built-in feature, and reading the four slots
 * back both from ShortcutManager and from the JSON file it writes. ShortcutManager is a singleton
 * whose cached slot list outlives a single test, so every test drops that cache by reflection
 * before and after it runs. This makes the next read reflect what was saved to shortcut_list.json.
 */
package com.norrovex.starry_native.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.game.core.activity.HolderActivity;
import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import io.flutter.embedding.engine.dart.DartExecutor.DartReply;

/** E2: showInstalledAppsDialog / getShortcuts, and the four slots kept in AWAssets/Conf/shortcut_list.json. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Before
    public void launch() throws Exception {
        Host.launch(null);
        // Clearing before the test as well as after means no cached list from any earlier run is
        // seen.
        forgetSlots();
    }

    @After
    public void forgetSlots() throws Exception {
        // Reflection reaches the private cached list, and setting it to null makes the next
        // getShortcut return what was saved to the file, as the second test checks.
        Field list = ShortcutManager.class.getDeclaredField("shortcutList");
        list.setAccessible(true);
        list.set(ShortcutManager.Companion.getInstance(), null);
    }

    private static String file() throws Exception {
        // The slot file sits in the app's external files directory under AWAssets/Conf and is
        // decoded as UTF-8 because the slot labels are not ASCII.
        File f = new File(Host.app().getExternalFilesDir("AWAssets/Conf"), "shortcut_list.json");
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void pickInTheSheetFillsTheSlot() throws Exception {
        int running = Host.RUNNING.size();
        // A call with no index argument leaves the reply unanswered and starts no activity, as the
        // unchanged RUNNING count shows.
        assertNull(Host.call("fg", "starry_native", "showInstalledAppsDialog", null).kind);
        assertEquals(running, Host.RUNNING.size());
        DartReply reply = Host.call("fg", "starry_native", "showInstalledAppsDialog", Host.json("{\"index\":3}"));
        // The sheet is hosted by the newest activity in RUNNING and is found by its fragment tag.
        HolderActivity holder = (HolderActivity) Host.RUNNING.get(Host.RUNNING.size() - 1);
        BottomAppInfoSheet sheet = (BottomAppInfoSheet) holder.getSupportFragmentManager().findFragmentByTag("app_info_sheet");
        assertTrue(sheet.getDialog().isShowing());
        EditText search = sheet.getView().findViewById(R.id.edt_search);
        // The search box stays disabled until the app list has loaded; this polls up to 200 times
        // with 20 ms of idling, about four seconds in all.
        for (int i = 0; i < 200 && !search.isEnabled(); i++) Host.idle(20);
        RecyclerView apps = sheet.getView().findViewById(R.id.rv_app_list);
        RecyclerView features = sheet.getView().findViewById(R.id.rv_shortcut_list);
        // The feature list always holds six built-in entries, whatever apps are installed.
        assertEquals(6, features.getAdapter().getItemCount());
        int all = apps.getAdapter().getItemCount();
        assertTrue(all > 0);

        // A query that matches nothing empties the app list; clearing the text and sending DEL
        // restores the full count.
        search.setText("no such app");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, apps.getAdapter().getItemCount());
        search.setText("");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(all, apps.getAdapter().getItemCount());
        // Searching does not answer the pending call; only a pick or a dismissal does.
        assertNull(reply.kind);

        // Position 1 is bound into a fresh holder and clicked, which picks the built-in feature
        // shown at that position.
        AppInfoAdapter adapter = (AppInfoAdapter) features.getAdapter();
        AppInfoAdapter.Holder item = adapter.createViewHolder(features, 0);
        adapter.bindViewHolder(item, 1);
        item.itemView.performClick();
        // Idling runs the posted main-thread work so the reply and the activity finish have
        // happened before the asserts.
        Host.idle(0);
        assertEquals("success", reply.value);
        assertTrue(holder.isFinishing());
        String slots = (String) Host.call("fg", "starry_native", "getShortcuts", null).value;
        // The pick is stored in slot 3, the index sent with the call, with pkg our, both in
        // getShortcuts and in the file.
        assertTrue(slots, slots.contains("{\"app\":\"充电动画\",\"pkg\":\"our\",\"index\":3}"));
        assertTrue(file().contains("{\"app\":\"充电动画\",\"pkg\":\"our\",\"index\":3}"));

        // a sheet closed without a pick answers null
        reply = Host.call("fg", "starry_native", "showInstalledAppsDialog", Host.json("{\"index\":2}"));
        holder = (HolderActivity) Host.RUNNING.get(Host.RUNNING.size() - 1);
        ((BottomAppInfoSheet) holder.getSupportFragmentManager().findFragmentByTag("app_info_sheet")).dismiss();
        Host.idle(0);
        // Closing without a pick still answers success, only with a null value.
        assertEquals("success", reply.kind);
        assertNull(reply.value);
    }

    @Test
    public void fourSlotsNoRepeatsAndTheFileFollows() throws Exception {
        ShortcutManager m = ShortcutManager.Companion.getInstance();
        // With no cache and no saved slots, this seeds four empty slots numbered 1 to 4 and writes
        // them to the file.
        m.getShortcut();
        assertEquals("[{\"app\":\"点击设置\",\"pkg\":\"empty\",\"index\":1},{\"app\":\"点击设置\",\"pkg\":\"empty\",\"index\":2},"
                + "{\"app\":\"点击设置\",\"pkg\":\"empty\",\"index\":3},{\"app\":\"点击设置\",\"pkg\":\"empty\",\"index\":4}]", file());
        m.setShortcut(1, new AppInfo(null, "Maps", "com.maps"));
        // Refused because com.maps already sits in slot 1: repeats are matched by package, not by
        // label.
        m.setShortcut(2, new AppInfo(null, "Maps again", "com.maps"));
        m.setShortcut(4, m.getOurAppFeature(Host.app(), "倒数日"));
        // The same feature already fills slot 4, so slot 2 is refused again and stays empty.
        m.setShortcut(2, m.getOurAppFeature(Host.app(), "倒数日"));
        m.setShortcut(3, m.getOurAppFeature(Host.app(), "待办事项"));
        // Index 5 is outside the four slots and changes nothing in the expected result.
        m.setShortcut(5, new AppInfo(null, "Mail", "com.mail"));
        String want = "[{\"app\":\"Maps\",\"pkg\":\"com.maps\",\"index\":1},{\"app\":\"点击设置\",\"pkg\":\"empty\",\"index\":2},"
                + "{\"app\":\"待办事项\",\"pkg\":\"our\",\"index\":3},{\"app\":\"倒数日\",\"pkg\":\"our\",\"index\":4}]";
        assertEquals(want, file());
        forgetSlots();
        // After the cache is dropped, the reloaded list serializes with Gson to exactly the file
        // contents.
        assertEquals(want, new com.google.gson.Gson().toJson(m.getShortcut()));
        // Element 1 is slot 2, which is still empty, so it is not one of the app's own features.
        assertFalse(m.getShortcut().get(1).isOurApp());
    }
}
