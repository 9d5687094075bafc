/*
 * Drives the app under Robolectric as both the system and the Dart side would. Most state changes
 * pass through idle and runStarted: idle sleeps real time for other threads, runs started intents,
 * advances the main looper and reports picture-in-picture entry. runStarted turns started intents
 * into services and activities kept in RUNNING, which running, shown and pressPip search. The
 * static block hooks DartExecutor so every native-to-Dart call lands in TO_DART, which toDart,
 * bridge and bridgeAnswers filter. device() adds storage, the wallpaper cropper, media lengths and
 * picture-in-picture, and launch runs it before anything starts.
 */
package com.lansabex.flutter.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.util.ReflectionHelpers;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.BatteryManager;
import android.view.WindowManager;
import android.widget.TextView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays the host's part for the app under Robolectric: Android's (launch MainActivity, run the
 * services and activities the app starts, deliver broadcasts, let time pass) and Dart's (method
 * calls, messages and platform views into the engines; every native->Dart call is recorded in
 * TO_DART as "engine channel method arguments"). Used by StartProgram and the tests.
 */
public final class Host {
    /**
     * A thread-safe list, because engine calls may arrive on threads other than the test's; bridge
     * clears it before each call.
     */
    public static final List<String> TO_DART = new CopyOnWriteArrayList<>();
    /** Prints each native->Dart call as it happens. */
    public static boolean echo;
    /**
     * Every service and activity Host created, in start order, including finished ones. Lookups
     * scan it newest first and skip finishing activities and services that stopped themselves.
     */
    public static final List<Object> RUNNING = new ArrayList<>();

    static {
        // Registered once when the class loads, so engines created later are covered without
        // further setup.
        DartExecutor.NATIVE_TO_DART_LISTENERS.add((engine, channel, method, arguments) -> {
            // name(engine) is resolved at call time: ? for no engine, fg or bg by identity, and
            // base for any other engine.
            String line = name(engine) + " " + channel + " " + method + " " + arguments;
            TO_DART.add(line);
            if (echo) System.out.println("  dart <- " + line);
        });
    }

    private Host() {
    }

    /** Launches MainActivity (with the intent's action, data and extras when given) and runs what the app starts. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // A null intent becomes an empty one, and any component on a given intent is replaced with
        // MainActivity.
        Intent i = intent == null ? new Intent() : intent;
        i.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Device features are added before anything starts, so services that app creation started
        // already see them.
        device();
        runStarted();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, i).setup();
        // Kept in RUNNING so a later SINGLE_TOP intent for MainActivity, or one whose manifest
        // launch mode is not standard, goes to this instance.
        RUNNING.add(controller.get());
        idle(0);
        return controller;
    }

    /** Runs every service and activity of the app started since the last call (Robolectric does not). */
    @SuppressWarnings("unchecked")
    public static void runStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Takes at most ten intents per call. Each round's idle(0) calls runStarted again, so
        // intents started meanwhile are taken by that nested call.
        for (int round = 0; round < 10; round++) {
            Intent service = app.getNextStartedService();
            // Services come before activities: an activity intent is read only once no service is
            // pending.
            Intent activity = service == null ? app.getNextStartedActivity() : null;
            if (service == null && activity == null) return;
            Intent intent = service != null ? service : activity;
            // Null when the intent names or resolves to no class that loads here.
            Class<?> cls = componentClass(intent);
            if (cls == null) {
                // Crop requests go to the cropper below. Other outside intents are offered to
                // HostWeChat.receive, and if it does not take them they are only printed when echo
                // is on.
                if (WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER.equals(intent.getAction())) crop(intent.getData());
                else if (!HostWeChat.receive(intent) && echo) System.out.println("  started outside the app: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
                continue;
            }
            // A service intent always goes to a live instance when one exists. An activity intent
            // does so only with FLAG_ACTIVITY_SINGLE_TOP or a non-standard launch mode; otherwise
            // a new instance is built.
            Object top = service != null || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || singleLaunch(cls) ? running(cls) : null;
            if (echo) System.out.println((top == null ? "  android starts " : "  android hands the intent to the running ") + cls.getSimpleName());
            // The existing service gets onStartCommand with flags 0 and start id 1, the same
            // values the new-service branch uses.
            if (top instanceof Service) {
                ((Service) top).onStartCommand(intent, 0, 1);
            } else if (top != null) {
                // The existing activity receives the intent through onNewIntent instead of a new
                // instance being created.
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent((Activity) top, intent);
            } else if (service != null) {
                RUNNING.add(Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1).get());
            } else {
                RUNNING.add(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get());
                // The new activity's shown SurfaceViews get surfaceCreated here, after setup has
                // attached its views.
                surfaces(((Activity) RUNNING.get(RUNNING.size() - 1)).getWindow().getDecorView());
            }
            // The looper work of each started component runs before the next intent is taken.
            idle(0);
        }
    }

    /** The latest started service or activity of that class still running (a service's or SINGLE_TOP activity's intent goes to it). */
    private static Object running(Class<?> cls) {
        // Scans newest first, so among several live instances the latest one started wins.
        for (int i = RUNNING.size() - 1; i >= 0; i--) {
            Object o = RUNNING.get(i);
            // An activity counts while it is neither finishing nor destroyed; a service counts
            // while it has not stopped itself.
            if (cls.isInstance(o) && !(o instanceof Activity ? ((Activity) o).isFinishing() || ((Activity) o).isDestroyed() : shadowOf((Service) o).isStoppedBySelf())) return o;
        }
        return null;
    }

    /** An activity whose manifest launch mode (singleTop, singleTask, singleInstance) gives a new start to the running one. */
    private static boolean singleLaunch(Class<?> cls) {
        try {
            // Only LAUNCH_MULTIPLE (standard) makes a new instance each time; a class missing from
            // the manifest counts as standard.
            return app().getPackageManager().getActivityInfo(new ComponentName(app(), cls), 0).launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The system's wallpaper cropper (a device has one): sets the picture behind the content URI as it is. */
    private static void crop(Uri picture) {
        if (echo) System.out.println("  the system's wallpaper cropper sets " + picture);
        try (java.io.InputStream in = app().getContentResolver().openInputStream(picture)) {
            // The picture is set unchanged; no cropping happens.
            WallpaperManager.getInstance(app()).setStream(in);
        } catch (java.io.IOException e) {
            // Wrapped so that a failed read fails the calling test.
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> componentClass(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            // Implicit intents are resolved by the package manager. The cropper added in device()
            // resolves to the class name Crop, which does not load, so runStarted sends those
            // intents to crop.
            c = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        try {
            // Both an unresolved intent and a class that fails to load give null.
            return c == null ? null : Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Lets ms of time pass on the main looper (and on other threads), running what was started first. */
    public static void idle(long ms) {
        // The real sleep, capped at 3 s, gives worker threads time, while the looper is advanced
        // by the full ms. idle(5000) sleeps 3 s but moves the main looper 5 s.
        if (ms > 0) {
            try {
                Thread.sleep(Math.min(ms, 3000));
            } catch (InterruptedException ignored) {
            }
        }
        runStarted(); // the system runs what was started before the main thread's later messages
        // idleFor runs tasks due within ms of simulated time; idle then runs what is due now,
        // including tasks those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
        // Checked last, so an entry that happens during this idle is reported in the same call.
        pipEntered();
    }

    public static void broadcast(Intent intent) {
        // The broadcast is delivered on the looper in idle(0); the runStarted that follows takes
        // what the receivers started.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(0);
        runStarted();
    }

    /** "fg": the launcher's engine, "bg": the background engine, "base": the engine group's first. */
    public static FlutterEngine engine(String which) {
        // Any other name, including base, gives the engine group's base engine.
        switch (which) {
            case "fg":
                return MainActivity.Companion.getEngine();
            case "bg":
                try {
                    // Read by reflection from the private static field engine; a missing field
                    // fails the test with IllegalStateException.
                    Field f = com.belrozo.hybrid.flutter.core.BackgroundEngine.class.getDeclaredField("engine");
                    f.setAccessible(true);
                    return (FlutterEngine) f.get(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            default:
                return com.belrozo.hybrid.flutter.core.StaticObj.INSTANCE.getEngineBase();
        }
    }

    static String name(FlutterEngine engine) {
        if (engine == null) return "?";
        // Compared by identity against the live engines on every call, so labels follow engine
        // replacement.
        if (engine == MainActivity.Companion.getEngine()) return "fg";
        if (engine == engine("bg")) return "bg";
        return "base";
    }

    public static DartExecutor.DartReply call(String which, String channel, String method, Object arguments) {
        // The reply is returned after the looper and the started components have run, so work the
        // call posted has happened before the caller looks at it.
        DartExecutor.DartReply reply = engine(which).getDartExecutor().invokeMethodFromDart(channel, method, arguments);
        idle(0);
        runStarted();
        return reply;
    }

    public static DartExecutor.DartReply message(String which, String channel, Object message) {
        // Same as call, for a message that has no method name.
        DartExecutor.DartReply reply = engine(which).getDartExecutor().sendMessageFromDart(channel, message);
        idle(0);
        runStarted();
        return reply;
    }

    public static PlatformView view(String which, String type, int id, Object arguments) {
        // Only idles; the runStarted at the start of idle handles intents started so far.
        PlatformView view = engine(which).getDartExecutor().createPlatformViewFromDart(type, id, arguments);
        idle(0);
        return view;
    }

    /** The native->Dart calls recorded so far whose line contains every part given. */
    public static List<String> toDart(String... parts) {
        List<String> found = new ArrayList<>();
        for (String line : TO_DART) {
            boolean all = true;
            // Every part must occur somewhere in the line; with no parts given, every line
            // matches.
            for (String p : parts) all &= line.contains(p);
            if (all) found.add(line);
        }
        return found;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** JSON text to what Flutter's standard codec hands native code: Map, List, Integer/Long, Double, String, Boolean. */
    public static Object json(String text) {
        // Null or empty text gives null instead of a parse error.
        return text == null || text.isEmpty() ? null : value(JsonParser.parseString(text));
    }

    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            // A HashMap, so the key order of the JSON object is not kept.
            Map<Object, Object> map = new HashMap<>();
            e.getAsJsonObject().entrySet().forEach(en -> map.put(en.getKey(), value(en.getValue())));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> list.add(value(x)));
            return list;
        }
        // Booleans and strings are handled first; everything left is a number.
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isString()) return e.getAsString();
        double d = e.getAsDouble();
        // A whole number written without a point becomes int when it fits, else long: 3 gives
        // Integer 3, 3000000000 gives Long, and 3.0 stays Double 3.0 because of the point.
        if (d == Math.rint(d) && !e.getAsString().contains(".")) {
            long l = e.getAsLong();
            // The casts to Object keep the conditional from promoting the int branch to long.
            return l == (int) l ? (Object) (int) l : (Object) l;
        }
        return d;
    }

    /** An intent from {"action":..., "data":..., "extras":{name: value}} (numbers as int, or long when large). */
    public static Intent intent(String text) {
        Intent intent = new Intent();
        // No text gives an intent without action, data or extras.
        if (text == null || text.isEmpty()) return intent;
        @SuppressWarnings("unchecked")
        Map<Object, Object> m = (Map<Object, Object>) json(text);
        // Keys other than action, data and extras are ignored.
        if (m.get("action") != null) intent.setAction((String) m.get("action"));
        if (m.get("data") != null) intent.setData(Uri.parse((String) m.get("data")));
        if (m.get("extras") instanceof Map) {
            ((Map<?, ?>) m.get("extras")).forEach((k, v) -> {
                // Each extra keeps its JSON type as int, long, boolean or double. Strings, nested
                // objects and arrays are stored as String.valueOf text, and a JSON null as the
                // text null.
                if (v instanceof Integer) intent.putExtra((String) k, (int) (Integer) v);
                else if (v instanceof Long) intent.putExtra((String) k, (long) (Long) v);
                else if (v instanceof Boolean) intent.putExtra((String) k, (boolean) (Boolean) v);
                else if (v instanceof Double) intent.putExtra((String) k, (double) (Double) v);
                else intent.putExtra((String) k, String.valueOf(v));
            });
        }
        return intent;
    }

    /** Starts a service of the app by class name, as an outside sender (e.g. a push SDK) does, and runs it. */
    public static void startService(String className, Intent intent) {
        // setClassName changes the caller's intent to point at this package's class; runStarted
        // then creates the service or hands the intent to the running instance.
        app().startService(intent.setClassName(app(), className));
        runStarted();
    }

    /**
     * Device state the user or the system sets: "overlays true|false" (overlay permission),
     * "locked true|false" (keyguard), "battery N" (charge level), "bonded NAME ADDRESS BATTERY" (a
     * paired Bluetooth device; BLUETOOTH_CONNECT granted), "connect|disconnect ADDRESS" (that
     * device's connection broadcasts), "video PATH MS" (a video's duration as the decoder reads it),
     * "maker NAME" (Build.MANUFACTURER, e.g. vivo, OPPO), "grant PERMISSION..." (the user grants them),
     * "wechat" (WeChat installed, see HostWeChat).
     */
    public static void device(String what, String... a) {
        Application app = app();
        switch (what) {
            case "overlays":
                // Settings.canDrawOverlays answers with this flag from then on.
                ShadowSettings.setCanDrawOverlays(Boolean.parseBoolean(a[0]));
                break;
            case "locked":
                shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(Boolean.parseBoolean(a[0]));
                break;
            case "battery":
                shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Integer.parseInt(a[0]));
                break;
            case "bonded":
                // Granted first because reading the bonded devices needs BLUETOOTH_CONNECT.
                shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
                BluetoothDevice device = ShadowBluetoothDevice.newInstance(a[1]);
                shadowOf(device).setName(a[0]);
                shadowOf(device).setBatteryLevel(Integer.parseInt(a[2]));
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Added to the adapter's current set, so repeated bonded steps accumulate devices.
                Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
                bonded.add(device);
                shadowOf(adapter).setBondedDevices(bonded);
                break;
            case "connect":
            case "disconnect":
                // Only a bonded device with that address gets broadcasts; an unknown address sends
                // nothing.
                for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    if (!d.getAddress().equals(a[0])) continue;
                    boolean on = what.equals("connect");
                    // Each change sends the ACL broadcast and then the headset connection-state
                    // broadcast, each delivered through broadcast and its idle.
                    broadcast(new Intent(on ? BluetoothDevice.ACTION_ACL_CONNECTED : BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
                    broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
                            .putExtra(BluetoothProfile.EXTRA_STATE, on ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED));
                }
                break;
            case "video":
                // The duration is stored for that exact path, so only a retriever given the same
                // path sees it.
                ShadowMediaMetadataRetriever.addMetadata(a[0], MediaMetadataRetriever.METADATA_KEY_DURATION, a[1]);
                break;
            case "maker":
                org.robolectric.shadows.ShadowBuild.setManufacturer(a[0]);
                break;
            case "grant":
                shadowOf(app).grantPermissions(a);
                break;
            case "wechat":
                HostWeChat.install();
                break;
            default:
                // An unknown step fails the test at once.
                throw new IllegalArgumentException("device " + what);
        }
    }

    /** The overlay windows shown (WindowManager), each as its visible views: "id=text" or "id=drawable". */
    public static List<String> windows() {
        List<String> out = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            // Only application overlay windows are listed; activity windows are skipped.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) continue;
            StringBuilder sb = new StringBuilder("window");
            describe(v, sb);
            out.add(sb.toString());
        }
        return out;
    }

    private static void describe(View v, StringBuilder sb) {
        // Hidden views and everything under them are left out.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        if (v instanceof TextView && id != null && ((TextView) v).getText().length() > 0) {
            sb.append(' ').append(id).append('=').append(((TextView) v).getText());
        } else if (v instanceof ImageView && id != null && ((ImageView) v).getDrawable() != null) {
            // A drawable not created from a resource reports a value that is not positive and
            // prints as image.
            int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            sb.append(' ').append(id).append('=').append(res > 0 ? v.getResources().getResourceEntryName(res) : "image");
        } else if (v instanceof ViewGroup) {
            // A group's own id is printed only when it is a window's root, whose parent is not a
            // View.
            if (id != null && !(v.getParent() instanceof View)) sb.append(' ').append(id);
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The shown view with this id name: in the overlay windows first, else in the other windows (newest first) of activities not finishing. */
    static View shown(String id) {
        List<View> roots = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews());
        // Reversed so the newest window comes first.
        java.util.Collections.reverse(roots);
        // A stable sort moves overlay windows ahead (false sorts before true) and keeps
        // newest-first order within each kind.
        roots.sort(java.util.Comparator.comparing(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        for (View root : roots) {
            // The decor views of finishing activities are skipped, so views of an activity that is
            // going away are not found.
            if (RUNNING.stream().anyMatch(a -> a instanceof Activity && ((Activity) a).isFinishing() && ((Activity) a).getWindow().getDecorView() == root)) continue;
            View v = find(root, id);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String id) {
        // Views that are not shown, and everything under them, are not searched.
        if (!v.isShown()) return null;
        if (v.getId() > 0xffffff && id.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
        // Depth-first in child order; the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A finger on the shown view with this id name (see shown): down at its centre, moves by
     * (dx, dy) in ten steps when they are not 0, up. The events enter at its window's root, as the
     * screen's do. False when no such view is shown.
     */
    public static boolean touch(String id, float dx, float dy) {
        View v = shown(id);
        if (v == null) return false;
        View root = v.getRootView();
        int[] at = new int[2], origin = new int[2];
        v.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        // The view's centre relative to its window root, the coordinates the root's dispatch
        // expects. A 200x100 view at (40,300) in a window at (0,0) is touched at (140,350).
        float x = at[0] - origin[0] + v.getWidth() / 2f, y = at[1] - origin[1] + v.getHeight() / 2f;
        // With no movement n is 0 and the loop sends only DOWN and UP.
        int n = dx == 0 && dy == 0 ? 0 : 10;
        long t = android.os.SystemClock.uptimeMillis();
        // i = 0 is DOWN, i from 1 to n are MOVEs at fraction i/n of the way, and i = n+1 is UP at
        // the end point. With n = 10 that makes 12 events.
        for (int i = 0; i <= n + 1; i++) {
            float k = n == 0 ? 0 : Math.min(i, n) / (float) n;
            // All events share the down time t, and their event times step 20 ms apart.
            MotionEvent e = MotionEvent.obtain(t, t + 20L * i, i == 0 ? MotionEvent.ACTION_DOWN : i > n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + k * dx, y + k * dy, 0);
            e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            root.dispatchTouchEvent(e);
        }
        idle(400); // a single tap is confirmed once the double-tap time has passed
        runStarted();
        return true;
    }

    /** Types text at the end of the shown field with this id name, then presses the keyboard's action key (its imeOptions'). */
    public static boolean type(String id, String text) {
        View v = shown(id);
        // Only an enabled TextView can be typed into; otherwise nothing happens and false is
        // returned.
        if (!(v instanceof TextView) || !v.isEnabled()) return false;
        v.requestFocus();
        ((TextView) v).append(text);
        ((TextView) v).onEditorAction(((TextView) v).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        idle(0);
        runStarted();
        return true;
    }

    /**
     * Two fingers on a live wallpaper engine, one above the other about the screen's centre, as the
     * system forwards them: a pan by (a, b) pixels, or a pinch that spreads them a times as far apart.
     */
    public static void fingers(android.service.wallpaper.IWallpaperEngine engine, boolean pinch, float a, float b) throws Exception {
        // Each step holds a centre offset (x, y) and half the finger gap. A pinch keeps the centre
        // and spreads the half gap from 100 to 125 to 125·a; a = 2 ends with the fingers 500 px
        // apart. A pan keeps the gap and moves the centre halfway, then all the way to (a, b).
        float[][] steps = pinch ? new float[][]{{0, 0, 100}, {0, 0, 125}, {0, 0, 125 * a}} : new float[][]{{0, 0, 100}, {a / 2, b / 2, 100}, {a, b, 100}};
        // DOWN, second finger down at index 1, two MOVEs, second finger up at index 1, then UP:
        // six events.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        android.util.DisplayMetrics screen = app().getResources().getDisplayMetrics();
        for (int i = 0; i < actions.length; i++) {
            // Event i uses step i-1 clamped to 0..2. DOWN and POINTER_DOWN use step 0, the MOVEs
            // use steps 1 and 2, and both up events repeat step 2.
            float[] s = steps[Math.max(0, Math.min(i - 1, 2))];
            for (int p = 0; p < 2; p++) {
                props[p].id = p;
                props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                at[p].x = screen.widthPixels / 2f + s[0];
                // Finger 0 is above the centre by the half gap and finger 1 is below it.
                at[p].y = screen.heightPixels / 2f + s[1] + (p == 0 ? -s[2] : s[2]);
            }
            // Only the first DOWN and the final UP carry one pointer; the four events between them
            // carry both.
            int fingers = i == 0 || i == actions.length - 1 ? 1 : 2;
            // Event times run 20 ms apart from 0, and each event is followed by idle(0) so the
            // engine's posted work runs.
            engine.dispatchPointer(MotionEvent.obtain(0, 20L * i, actions[i], fingers, props, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
            idle(0);
        }
    }

    /**
     * Android showing (preview) or setting a live wallpaper of the app: binds the service and
     * attaches an engine as the system does (a device with GL ES 2). The returned engine takes
     * dispatchPointer, dispatchWallpaperCommand, setVisibility and destroy as from the system.
     */
    @SuppressWarnings("unchecked")
    public static android.service.wallpaper.IWallpaperEngine wallpaper(String service, boolean preview) throws Exception {
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        // Set before the service is created, so anything it reads during creation already sees GL
        // ES 2 support.
        shadowOf((android.app.ActivityManager) app().getSystemService(Application.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        android.app.WallpaperManager manager = android.app.WallpaperManager.getInstance(app());
        // Only setting, not preview, makes the component the current live wallpaper, which needs
        // SET_WALLPAPER_COMPONENT.
        if (!preview) {
            shadowOf(app()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
            manager.setWallpaperComponent(new ComponentName(app(), service));
        }
        if (echo) System.out.println("  android " + (preview ? "previews " + service : "sets the live wallpaper " + manager.getWallpaperInfo()));
        Intent bind = new Intent(android.service.wallpaper.WallpaperService.SERVICE_INTERFACE).setClassName(app(), service);
        // Created but never started; wallpaper services are bound instead.
        Service s = Robolectric.buildService((Class<? extends Service>) Class.forName(service), bind).create().get();
        android.service.wallpaper.IWallpaperEngine[] engine = new android.service.wallpaper.IWallpaperEngine[1];
        // A dynamic proxy plays the system's connection: it keeps the engine given to attachEngine
        // and answers asBinder with a new Binder. Every other call returns null.
        android.service.wallpaper.IWallpaperConnection connection = (android.service.wallpaper.IWallpaperConnection) java.lang.reflect.Proxy.newProxyInstance(
                Host.class.getClassLoader(), new Class<?>[]{android.service.wallpaper.IWallpaperConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("attachEngine")) engine[0] = (android.service.wallpaper.IWallpaperEngine) args[0];
                    return method.getName().equals("asBinder") ? new android.os.Binder() : null;
                });
        // Attaches with a 1080x1920 size, empty padding, the default display and the system
        // wallpaper flag, as a preview or not.
        android.service.wallpaper.IWallpaperService.Stub.asInterface(s.onBind(bind)).attach(connection, new android.os.Binder(),
                android.view.WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1080, 1920, new android.graphics.Rect(),
                android.view.Display.DEFAULT_DISPLAY, android.app.WallpaperManager.FLAG_SYSTEM, manager.getWallpaperInfo());
        // idle runs the work that attach posted, so attachEngine has been reached before engine[0]
        // is read; it stays null if it never was.
        idle(0);
        return engine[0];
    }
    /** Plays Android on a launched activity: "pause", "resume", "unfocus", "back", "destroy", or "newIntent" with the intent. */
    public static void activity(ActivityController<? extends Activity> c, String step, Intent intent) {
        // destroy walks pause, stop and destroy in order. Every step is followed by idle and
        // runStarted, so what the activity posts or starts in response has run.
        switch (step) {
            case "pause": c.pause(); break;
            case "resume": c.resume(); break;
            case "unfocus": c.windowFocusChanged(false); break;
            case "back": c.get().onBackPressed(); break;
            case "destroy": c.pause().stop().destroy(); break;
            case "newIntent": c.newIntent(intent); break;
            default: throw new IllegalArgumentException(step);
        }
        idle(0);
        runStarted();
    }

    /**
     * The launcher's part for home-screen widgets: "place CLASS" binds a new widget id to the
     * provider CLASS, runs its onUpdate and starts its configure activity with the id; "pin" accepts
     * pin requests from now on; "update" gives each provider its update for its placed widgets (as
     * after a pin or a boot); "show" describes the placed widgets; "tap ID N" taps the Nth click
     * area (from 0, in view order) of widget ID; "remove ID" takes widget ID off the home screen
     * (its provider gets APPWIDGET_DELETED).
     */
    public static String widget(String step, String arg) throws Exception {
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app()));
        StringBuilder out = new StringBuilder();
        // Pin support stays on for the rest of the test; for this step the loop below does nothing
        // more.
        if (step.equals("pin")) launcher.setRequestPinAppWidgetSupported(true);
        if (step.equals("place")) {
            // The provider's widget XML is found through its receiver meta-data; configure and
            // initialLayout are read from its root element.
            ActivityInfo info = app().getPackageManager().getReceiverInfo(new ComponentName(app(), arg), PackageManager.GET_META_DATA);
            XmlResourceParser xml = app().getResources().getXml(info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            while (xml.next() != XmlResourceParser.START_TAG) ;
            String ns = "http://schemas.android.com/apk/res/android", configure = xml.getAttributeValue(ns, "configure");
            int id = launcher.createWidget(Class.forName(arg).asSubclass(AppWidgetProvider.class), xml.getAttributeResourceValue(ns, "initialLayout", 0));
            out.append("widget ").append(id);
            // The configure activity is only started here; the idle and runStarted at the end
            // create it with the new id.
            if (configure != null) app().startActivity(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app(), configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Every update receiver in this package is treated as a widget provider, whatever step was
        // asked.
        for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app().getPackageName()), 0)) {
            ComponentName provider = new ComponentName(app(), r.activityInfo.name);
            int[] ids = AppWidgetManager.getInstance(app()).getAppWidgetIds(provider);
            // update goes only to providers with placed widgets, carrying all their ids in one
            // intent.
            Intent send = step.equals("update") && ids.length > 0 ? new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids) : null;
            // remove drops the id from the shadow's private widget map, reads the ids again
            // without it, and then sends APPWIDGET_DELETED for that id alone.
            if (step.equals("remove") && java.util.Arrays.stream(ids).anyMatch(id -> arg.equals(String.valueOf(id)))) {
                Field widgets = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
                widgets.setAccessible(true);
                ((Map<?, ?>) widgets.get(launcher)).remove(Integer.parseInt(arg));
                ids = AppWidgetManager.getInstance(app()).getAppWidgetIds(provider);
                send = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.parseInt(arg));
            }
            if (send != null) {
                // A new provider instance receives the intent directly, with the provider set as
                // the intent's component.
                Class.forName(provider.getClassName()).asSubclass(AppWidgetProvider.class).getDeclaredConstructor().newInstance().onReceive(app(), send.setComponent(provider));
            }
            for (int id : ids) {
                List<View> taps = new ArrayList<>();
                // describe numbers the click targets in view order, so the numbers show prints are
                // the ones tap uses.
                String tree = describe(launcher.getViewFor(id), taps);
                if (step.equals("show")) out.append("widget ").append(id).append(' ').append(provider.getShortClassName()).append(": ").append(tree).append('\n');
                // arg is "ID N"; the prefix includes the space, so widget 1 does not match "12 0".
                if (step.equals("tap") && arg.startsWith(id + " ")) taps.get(Integer.parseInt(arg.split(" ")[1])).performClick();
            }
        }
        idle(0);
        runStarted();
        // The trailing newline is trimmed. Steps other than place and show return empty text.
        return out.toString().trim();
    }

    private static String describe(View v, List<View> taps) {
        // A widget without a view prints as -.
        if (v == null) return "-";
        String s = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
        // Weights are cut to int, so 0.5 prints as weight 0.
        if (v.getLayoutParams() instanceof LinearLayout.LayoutParams) s += " weight " + (int) ((LinearLayout.LayoutParams) v.getLayoutParams()).weight;
        if (v instanceof LinearLayout) s += ((LinearLayout) v).getOrientation() == LinearLayout.HORIZONTAL ? " horizontal" : " vertical";
        if (v.getVisibility() != View.VISIBLE) s += v.getVisibility() == View.INVISIBLE ? " invisible" : " gone";
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
            s += " bitmap " + b.getWidth() + "x" + b.getHeight();
        }
        if (v.hasOnClickListeners()) {
            // The index printed is the tap number that widget tap accepts.
            s += " tap " + taps.size();
            taps.add(v);
        }
        if (!(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() == 0) return s;
        List<String> children = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) children.add(describe(((ViewGroup) v).getChildAt(i), taps));
        // Children follow in List.toString form, as in root vertical [title, icon tap 0].
        return s + " " + children;
    }

    /**
     * What a device has and Robolectric lacks: primary external storage, the system's wallpaper
     * cropper, a media decoder that reads a sound file's length (WAV, AU, AIFF) or an MP4 video's
     * (file or raw resource; other sources fail to prepare), and the system's side of
     * picture-in-picture windows.
     */
    static void device() {
        // A directory named emulated becomes the external storage.
        ShadowEnvironment.addExternalDir("emulated");
        // A cropper activity that answers ACTION_CROP_AND_SET_WALLPAPER for content URIs, so
        // resolving that intent succeeds. Its class never loads, so runStarted sends such intents
        // to crop.
        ComponentName cropper = new ComponentName("com.android.wallpapercropper", "Crop");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cropper);
        android.content.IntentFilter crop = new android.content.IntentFilter(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER);
        crop.addDataScheme("content");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cropper, crop);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // The source's path is read from DataSource's private field.
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                String s = (String) path.get(source);
                // android.resource URIs open the raw resource whose numeric id follows the last
                // slash; anything else opens as a file path.
                boolean res = s.startsWith("android.resource://");
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(res
                        ? app().getResources().openRawResource(Integer.parseInt(s.substring(s.lastIndexOf('/') + 1)))
                        : new FileInputStream(s)))) {
                    // mark and reset rewind after peeking at bytes 4 to 7, so mp4Duration starts
                    // reading at the first box.
                    in.mark(8);
                    in.skipBytes(4);
                    boolean mp4 = in.readInt() == 0x66747970; // "ftyp"
                    in.reset();
                    if (mp4) return new ShadowMediaPlayer.MediaInfo(mp4Duration(in), 0);
                }
                // Reached for non-MP4 sources after the stream closes. AudioSystem parses the path
                // as a file, so a raw-resource sound throws and yields null.
                AudioFileFormat f = AudioSystem.getAudioFileFormat(new File(s));
                // Length in ms is frames × 1000 / frame rate: 88200 frames at 44100 Hz give 2000.
                return new ShadowMediaPlayer.MediaInfo((int) (f.getFrameLength() * 1000L / f.getFormat().getFrameRate()), 0);
            } catch (Exception e) {
                // Any failure, from an unreadable file to an unsupported format, returns null.
                return null;
            }
        });
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // Activity-client calls go through a delegating proxy to PipWindows, which handles
        // setPictureInPictureParams.
        ActivityClient.setActivityClientController(ReflectionHelpers.createDelegatingProxy(IActivityClientController.class, new PipWindows()));
    }

    /** An MP4's length in ms: the movie header (moov/mvhd) duration over its timescale. */
    private static int mp4Duration(DataInputStream in) throws IOException {
        while (true) {
            // Box size as unsigned 32 bits; a size of 1 means a 64-bit size follows the type.
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            if (type == 0x6d6f6f76) continue; // "moov": its boxes follow
            if (type == 0x6d766864) { // "mvhd"
                // The top byte of the version-and-flags word selects version 1, which uses 64-bit
                // creation and modification times: 16 bytes are skipped instead of 8.
                boolean v1 = in.readInt() >>> 24 == 1;
                in.skipBytes(v1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = v1 ? in.readLong() : in.readInt() & 0xffffffffL;
                // ms is duration × 1000 / timescale: timescale 600 and duration 3000 give 5000 ms.
                return (int) (duration * 1000 / timescale);
            }
            // For a 64-bit size the header is 16 bytes, so subtracting 8 here and 8 again below
            // skips exactly the rest of the box.
            if (size == 1) size = in.readLong() - 8;
            // Skips the rest of any other box; a stream without mvhd ends in EOFException, which
            // the provider turns into null.
            in.skipNBytes(size - 8);
        }
    }

    /** Surfaces of the shown views are created: their SurfaceViews' holder callbacks hear it. */
    private static void surfaces(View v) {
        // Only shown SurfaceViews get surfaceCreated, and no surfaceChanged follows.
        if (v instanceof SurfaceView && v.isShown()) {
            for (SurfaceHolder.Callback c : shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(((SurfaceView) v).getHolder());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Activities already told that they entered picture-in-picture; adding to the set is what
     * limits the announcement to once per activity.
     */
    private static final Set<Activity> IN_PIP = new HashSet<>();
    /**
     * The latest params per activity token, replaced on each call.
     */
    private static final Map<IBinder, PictureInPictureParams> PIP_PARAMS = new HashMap<>();

    /** The system's side of picture-in-picture: keeps each activity's params; an activity in the mode (see idle) heard so. */
    public static final class PipWindows {
        /**
         * Reached through the delegating proxy when an activity sets its params; the echo reports
         * only for activities already in the mode.
         */
        public void setPictureInPictureParams(IBinder token, PictureInPictureParams params) {
            PIP_PARAMS.put(token, params);
            for (Activity a : IN_PIP) {
                if (echo && a.getActivityToken() == token) System.out.println("  android: " + a.getClass().getSimpleName() + "'s picture-in-picture action is " + pipTitle(a));
            }
        }
    }

    /** An activity that entered picture-in-picture hears so from the system. */
    private static void pipEntered() {
        for (Object o : RUNNING) {
            // IN_PIP.add is true only the first time, so onPictureInPictureModeChanged(true) is
            // sent once per activity.
            if (o instanceof Activity && ((Activity) o).isInPictureInPictureMode() && IN_PIP.add((Activity) o)) {
                Activity a = (Activity) o;
                if (echo) System.out.println("  android: " + a.getClass().getSimpleName() + " entered picture-in-picture, action " + pipTitle(a));
                a.onPictureInPictureModeChanged(true, a.getResources().getConfiguration());
            }
        }
    }

    /** The action an activity's picture-in-picture window offers (the first of its params), or null. */
    public static RemoteAction pipAction(Activity a) {
        PictureInPictureParams p = PIP_PARAMS.get(a.getActivityToken());
        // Null when there are no params or the action list is empty.
        return p == null || p.getActions().isEmpty() ? null : p.getActions().get(0);
    }

    private static CharSequence pipTitle(Activity a) {
        // Prints none when no action is offered.
        return pipAction(a) == null ? "none" : pipAction(a).getTitle();
    }

    /** The system's picture-in-picture window presses the action it offers: its PendingIntent is sent. */
    public static void pressPip() throws PendingIntent.CanceledException {
        for (Object o : RUNNING) {
            // Only activities that have entered the mode and offer an action are pressed; for
            // each, the first action's PendingIntent fires.
            if (!IN_PIP.contains(o) || pipAction((Activity) o) == null) continue;
            if (echo) System.out.println("  android presses " + pipAction((Activity) o).getTitle() + " in " + o.getClass().getSimpleName() + "'s picture-in-picture window");
            pipAction((Activity) o).getActionIntent().send();
        }
        // Runs what the sent intents started or posted.
        idle(0);
    }

    /** A game-bridge call from Dart on the fg engine with the callback "cb": what reached cb, one answer a line. */
    public static String bridge(String method, String extras) {
        // Recorded calls are cleared first, so only answers to this call are returned.
        TO_DART.clear();
        // The JSON a game sends: method name, a one-element callback list and the extras inserted
        // as raw text, so extras must already be valid JSON.
        message("fg", "BRIDGE_MESSAGE_CHANNEL", "{\"callNativeMethod\":\"" + method
                + "\",\"nativeCallbackMethod\":[\"cb\"],\"extras\":" + extras + "}");
        return bridgeAnswers();
    }

    /** What reached Dart's callback "cb" on the fg engine so far (e.g. a later answer from another app), one answer a line. */
    public static String bridgeAnswers() {
        // Keeps lines that contain MethodCaller cb# and strips the fg BRIDGE_METHOD_CHANNEL
        // MethodCaller cb# prefix, leaving the text after cb#.
        return String.join("\n", toDart("MethodCaller cb#")).replace("fg BRIDGE_METHOD_CHANNEL MethodCaller cb#", "");
    }
}
