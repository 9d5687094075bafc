/*
 * Tests the floating desk pet windows that are opened, changed and closed through the
 * "starry_native" channel. It covers speak data, the first-open tip, the overlay permission,
 * folding into a ball and back, drag bounds and the lock, the clamps on settings scale and crop,
 * and the menu items. Windows are found through Robolectric's ShadowWindowManagerImpl by a view id
 * they contain. The static helpers pet, window and text are also used by Live2DInteractTest. Each
 * test launches the host with overlays allowed and clears Dart messages; afterwards every pet
 * window is dismissed, because the manager is one shared instance.
 */
package com.norrovex.starry_native.live2d.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrozo.game.core.utils.SPUtils;
import com.lansabex.flutter.android.Host;
import com.norrovex.starry_native.R;
import com.norrovex.starry_native.live2d.ShortcutMenuActivity;
import com.norrovex.starry_native.live2d.adapter.ShortcutsAdapter;
import com.norrovex.starry_native.shortcut.ShortcutEntity;
import com.norrovex.starry_native.shortcut.BottomAppInfoSheet;
import com.norrovex.starry_native.live2d.view.SeekBarFloat;
import com.telvifen.demo.JniBridgeJava;
import com.telvifen.demo.Live2dView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** F1: the desk pet windows opened, switched and closed from starry_native. */
@RunWith(RobolectricTestRunner.class)
public class Live2DPetTest {
    /**
     * One manager shared by all tests; its windows and pets persist between tests unless
     * dismissed, hence closeAll.
     */
    private static final Live2DWindowManager PETS = Live2DWindowManager.Companion.getInstance();

    @Before
    public void launch() {
        Host.launch(null);
        Host.device("overlays", "true");
        Host.TO_DART.clear();
    }

    @After
    public void closeAll() {
        PETS.dismissAllView();
    }

    /**
     * Builds the pet JSON; animPath becomes /pets/<pid>, and replace_pid names the pet to swap
     * out, empty for a plain open.
     */
    public static String pet(String pid, String replacePid) {
        return "{\"uuid\":\"u\",\"petId\":\"" + pid + "\",\"replace_pid\":\"" + replacePid + "\",\"petName\":\"n\","
                + "\"animPath\":\"/pets/" + pid + "\",\"config\":\"m.model3.json\",\"avatar\":\"\",\"md5\":\"\","
                + "\"nickname\":\"c\",\"type\":\"1\",\"version\":1,\"bg\":\"\",\"extra_data\":\"\"}";
    }

    static Object call(String method, Object args) {
        return Host.call("fg", "starry_native", method, args).value;
    }

    public static List<View> windows() {
        // The shadow window manager lists every view added as an overlay window, in every state.
        ShadowWindowManagerImpl wm = Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The overlay window holding a view with this id, or null. */
    public static View window(int id) {
        // Returns the first window root whose tree contains the id; callers call findViewById on
        // it again to reach the view itself.
        for (View w : windows()) if (w.findViewById(id) != null) return w;
        return null;
    }

    public static String text(int id) {
        View w = window(id);
        // Null when no window holds the id, so callers can assert absence.
        return w == null ? null : ((TextView) w.findViewById(id)).getText().toString();
    }

    static WindowManager.LayoutParams lp(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /**
     * The arguments are x,y pairs: the first is DOWN, the last is UP and any in between are MOVE.
     * For example (0,0,2000,2000,2000,2000) gives DOWN at 0,0, MOVE at 2000,2000 and UP at
     * 2000,2000, with event times 0, 20 and 40 ms after t. Two equal pairs make a tap.
     */
    static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, xy[i], xy[i + 1], 0));
        }
        // Idles 400 ms so work posted by the touch handling runs before the caller asserts.
        Host.idle(400);
    }

    static Live2dView petModel(String pid) {
        // Goes from the pet's window view to its pet view and then to the model view.
        return (Live2dView) PETS.getLive2DWindowViewByPid(pid).getPetView().getLive2DView();
    }

    static void tapPet(String pid) {
        // DOWN and UP on the same spot is a tap, which the later tests rely on to open the pet
        // menu.
        touch(petModel(pid).live2dAniView, 50, 50, 50, 50);
    }

    @Test
    public void openChangeSpeakAndCloseThroughChannel() throws Exception {
        // With this flag set true, opening a pet shows the tip window checked below.
        SPUtils.getInstance().putBoolean("live2d_tip_first_opened_key", true);
        assertEquals(false, call("isPetOpened", "p1"));
        assertEquals("success", call("openLive2DPet", pet("p1", "")));
        Host.idle(300);
        assertEquals(true, call("isPetOpened", "p1"));
        View petWindow = window(R.id.fl_live2d_pet_container);
        assertNotNull(petWindow);
        assertTrue(text(R.id.tv_window_tip).startsWith("温馨提示"));

        // Changing p1 to p2 reuses the same pet window, which the check on petWindow confirms.
        call("changeLive2DPet", pet("p2", "p1"));
        assertEquals(false, call("isPetOpened", "p1"));
        assertEquals(true, call("isPetOpened", "p2"));
        assertEquals("/pets/p2", PETS.getLive2DEntityByPid("p2").getDir());
        assertEquals(petWindow, window(R.id.fl_live2d_pet_container));

        // The speak file lives under Live2D/Conf and is named after the pet id; setSpeakData reads
        // it for that pet.
        File speak = new File(Host.app().getExternalFilesDir("Live2D/Conf"), "p2.json");
        Files.write(speak.toPath(), "{\"pet_id\":\"p2\",\"custom_data\":{\"useCustom\":true,\"speaks\":[{\"text\":\"Hi from p2\",\"audio\":\"\"}]}}".getBytes());
        assertEquals("success", call("setSpeakData", "p2"));
        JniBridgeJava.OnChangeMotionFromNative(petModel("p2").live2dAniView.jniBridgeJava.uuid, "tap", "voice.mp3", 10f, 10f);
        Host.idle(0);
        // The speak text appears as its own TextView overlay window.
        assertTrue(windows().stream().anyMatch(w -> w instanceof TextView && "Hi from p2".contentEquals(((TextView) w).getText())));

        assertEquals("success", call("closeLive2DPet", "p2"));
        assertEquals(false, call("isPetOpened", "p2"));
        assertNull(window(R.id.fl_live2d_pet_container));
        // Closing a pet reports updateLive2DPetState to Dart.
        assertFalse(Host.toDart("fg BRIDGE_METHOD_CHANNEL updateLive2DPetState").isEmpty());
        call("openLive2DPet", pet("p1", ""));
        Host.idle(300);
        // The tip has already been shown once, so reopening shows none.
        assertNull("the first-open tip shows once", window(R.id.tv_window_tip));

        // a pet closed right after opening drops its pending tip
        SPUtils.getInstance().putBoolean("live2d_tip_first_opened_key", true);
        call("openLive2DPet", pet("p4", ""));
        call("closeLive2DPet", "p4");
        Host.idle(300);
        // p4 is closed before the 300 ms pass, so its pending tip never appears.
        assertNull(window(R.id.tv_window_tip));
    }

    @Test
    public void noOverlayPermissionNoPet() {
        // Without overlay permission, open does nothing: no pet and no window.
        Host.device("overlays", "false");
        call("openLive2DPet", pet("p1", ""));
        assertEquals(false, call("isPetOpened", "p1"));
        assertNull(window(R.id.fl_live2d_pet_container));
    }

    @Test
    public void foldToBallAndBackToPetWhereItWas() {
        call("openLive2DPet", pet("p1", ""));
        Host.idle(300);
        WindowManager.LayoutParams petAt = lp(window(R.id.fl_live2d_pet_container));
        // The position is saved so the test can check the pet returns there after unfolding.
        int x = petAt.x, y = petAt.y;
        tapPet("p1");
        window(R.id.btn_menu_fold).findViewById(R.id.btn_menu_fold).performClick();
        // Idles 50 ms twenty times, 1 s in all.
        for (int i = 0; i < 20; i++) Host.idle(50); // the snap to a side runs on the real clock
        assertNull(window(R.id.fl_live2d_pet_container));
        assertNull(window(R.id.btn_menu_fold));
        View ball = window(R.id.fl_live2d_fold_container);
        assertEquals(WindowViewState.FOLD_STATE, PETS.getLive2DWindowViewByPid("p1").getState());
        // the ball snaps to a side edge: half the screen less half its own width
        assertEquals(PETS.getSw() / 2 - ball.getWidth() / 2, Math.abs(lp(ball).x));

        // A tap on the ball opens the menu; in the fold state settings are refused with a toast
        // and no crop frame opens.
        touch(ball.findViewById(R.id.fl_live2d_fold_container), 5, 5, 5, 5);
        window(R.id.btn_menu_settings).findViewById(R.id.btn_menu_settings).performClick();
        assertEquals("勿扰模式，不支持设置", ShadowToast.getTextOfLatestToast());
        assertNull(window(R.id.rl_live2d_crop_frame));

        call("changeLive2DPet", pet("p2", "p1"));
        Host.idle(300);
        assertNull(window(R.id.fl_live2d_fold_container));
        petAt = lp(window(R.id.fl_live2d_pet_container));
        // The new pet takes the position the old pet had before folding.
        assertEquals(x + "," + y, petAt.x + "," + petAt.y);
        assertEquals(WindowViewState.PET_STATE, PETS.getLive2DWindowViewByPid("p2").getState());
    }

    @Test
    public void dragKeepsPetNearScreenUnlessLocked() {
        call("openLive2DPet", pet("p1", ""));
        Host.idle(300);
        View petWindow = window(R.id.fl_live2d_pet_container);
        View model = petModel("p1").live2dAniView;
        // Half the window size enters the drag bounds below.
        int halfW = petWindow.getWidth() / 2, halfH = petWindow.getHeight() / 2;
        // Dragging far right and down stops at sw/2 - halfW + 100 and sh/2 - halfH + 250, letting
        // the pet pass the edge by 100 and 250; the dragged-left bound mirrors these.
        touch(model, 0, 0, 2000, 2000, 2000, 2000);
        assertEquals(PETS.getSw() / 2 - halfW + 100, lp(petWindow).x);
        assertEquals(PETS.getSh() / 2 - halfH + 250, lp(petWindow).y);
        touch(model, 0, 0, -4000, -4000, -4000, -4000);
        assertEquals(halfW - PETS.getSw() / 2 - 100, lp(petWindow).x);
        assertEquals(halfH - PETS.getSh() / 2 - 250, lp(petWindow).y);

        // Opens settings directly, taps the lock and applies it; a later drag of 300 px must leave
        // x unchanged.
        PETS.displaySettingsView(PETS.getLive2DEntityByPid("p1"));
        Host.idle(100);
        window(R.id.iv_lock).findViewById(R.id.iv_lock).performClick();
        window(R.id.btn_apply).findViewById(R.id.btn_apply).performClick();
        int lockedX = lp(petWindow).x;
        touch(model, 0, 0, 300, 0, 300, 0);
        assertEquals(lockedX, lp(petWindow).x);
    }

    @Test
    public void settingsScaleAndCropAreClamped() {
        call("openLive2DPet", pet("p1", ""));
        Host.idle(300);
        tapPet("p1");
        window(R.id.btn_menu_settings).findViewById(R.id.btn_menu_settings).performClick();
        Host.idle(100);
        View settings = window(R.id.seek_size);
        SeekBarFloat seek = settings.findViewById(R.id.seek_size);
        // Asking for 5 is capped, so the stored scale and the model scale are both 1.
        seek.setProgressF(5f);
        assertEquals(1f, PETS.getLive2DEntityByPid("p1").getViewProperty().getScale(), 0f);
        assertEquals(1f, petModel("p1").live2dAniView.modelScale, 0f);

        // Dragging the crop handle far up and left shrinks the pet only to 50x85.
        touch(settings.findViewById(R.id.iv_crop), 0, 0, -1000, -1000, -1000, -1000);
        View pet = window(R.id.fl_live2d_pet_container).findViewById(R.id.fl_live2d_pet_container);
        assertEquals(50 + "x" + 85, pet.getWidth() + "x" + pet.getHeight());
        settings.findViewById(R.id.btn_apply).performClick();
        // Apply closes the settings window.
        assertNull(window(R.id.seek_size));
    }

    @Test
    public void menuOpensPetHomeAndShortcutFeatures() {
        call("openLive2DPet", pet("p1", ""));
        Host.idle(300);
        tapPet("p1");
        window(R.id.btn_menu_back).findViewById(R.id.btn_menu_back).performClick();
        // Back starts the pet home activity with type 3 and a JSON param naming the feature and
        // the pet.
        Intent home = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(3, home.getIntExtra("intent_type_params", 0));
        assertTrue(home.getStringExtra("intent_key_aw_params").startsWith("{\"type\":3,\"feature\":\"桌宠主页\",\"petInfo\":{\"uuid\":\"u\",\"petId\":\"p1\""));

        tapPet("p1");
        window(R.id.btn_menu_shortcut).findViewById(R.id.btn_menu_shortcut).performClick();
        Host.idle(600);
        View shortcuts = window(R.id.rv_shortcuts);
        // The shortcut list shows four rows.
        assertEquals(4, ((ViewGroup) shortcuts.findViewById(R.id.rv_shortcuts)).getChildCount());
        // Battery preview closes the list and shows the low-battery tip in the bubble.
        shortcuts.findViewById(R.id.btn_battery_preview).performClick();
        assertNull(window(R.id.rv_shortcuts));
        assertEquals("电量不多啦，记得充电哦！", text(R.id.tv_interaction_content));

        tapPet("p1");
        window(R.id.btn_menu_shortcut).findViewById(R.id.btn_menu_shortcut).performClick();
        Host.idle(600);
        ((ViewGroup) window(R.id.rv_shortcuts).findViewById(R.id.rv_shortcuts)).getChildAt(0).performClick();
        // Runs the started activities, lets queued work run, then runs any started since, so the
        // last running one hosts the app sheet.
        Host.runStarted();
        Host.idle(0);
        Host.runStarted();
        AppCompatActivity holder = (AppCompatActivity) Host.RUNNING.get(Host.RUNNING.size() - 1);
        assertTrue("an empty slot asks for an app", holder.getSupportFragmentManager().findFragmentByTag("app_info_sheet") instanceof BottomAppInfoSheet);
        // a row reused for an empty slot loses the icon of the app it showed before
        ShortcutsAdapter adapter = new ShortcutsAdapter(Host.app(), Arrays.asList(
                new ShortcutEntity("充电动画", "our", 1), new ShortcutEntity("点击设置", "empty", 2)));
        // Builds one row with view type 0 and binds it first to a filled entry, then to an empty
        // one.
        ShortcutsAdapter.Holder row = adapter.createViewHolder(new android.widget.FrameLayout(Host.app()), 0);
        adapter.bindViewHolder(row, 0);
        assertNotNull(row.icon.getDrawable());
        adapter.bindViewHolder(row, 1);
        // The empty entry must clear the icon left by the earlier bind.
        assertNull(row.icon.getDrawable());
    }

    @Test
    public void shortcutMenuActivityOpens() {
        // setup() takes the activity through create, start and resume, so its content view must
        // already be set.
        ShortcutMenuActivity activity = Robolectric.buildActivity(ShortcutMenuActivity.class).setup().get();
        assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }
}
