package com.lansabex.flutter.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

/**
 * Plays the host's part for the app under Robolectric: Android's (launch MainActivity, run the
 * services and activities the app starts, deliver broadcasts, let time pass) and Dart's (method
 * calls, messages and platform views into the engines; every native->Dart call is recorded in
 * TO_DART as "engine channel method arguments"). Used by StartProgram and the tests.
 */
public final class Host {
    public static final List<String> TO_DART = new CopyOnWriteArrayList<>();
    /** Prints each native->Dart call as it happens. */
    public static boolean echo;
    public static final List<Object> RUNNING = new ArrayList<>();

    static {
        DartExecutor.NATIVE_TO_DART_LISTENERS.add((engine, channel, method, arguments) -> {
            String line = name(engine) + " " + channel + " " + method + " " + arguments;
            TO_DART.add(line);
            if (echo) System.out.println("  dart <- " + line);
        });
    }

    private Host() {
    }

    /** Launches MainActivity (with the intent's action, data and extras when given) and runs what the app starts. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        Intent i = intent == null ? new Intent() : intent;
        i.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
        device();
        runStarted();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, i).setup();
        idle(0);
        return controller;
    }

    /** Runs every service and activity of the app started since the last call (Robolectric does not). */
    @SuppressWarnings("unchecked")
    public static void runStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 10; round++) {
            Intent service = app.getNextStartedService();
            Intent activity = service == null ? app.getNextStartedActivity() : null;
            if (service == null && activity == null) return;
            Intent intent = service != null ? service : activity;
            Class<?> cls = componentClass(intent);
            if (cls == null) {
                if (echo) System.out.println("  started outside the app: " + intent);
                continue;
            }
            if (echo) System.out.println("  android starts " + cls.getSimpleName());
            if (service != null) {
                RUNNING.add(Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1).get());
            } else {
                RUNNING.add(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get());
            }
            idle(0);
        }
    }

    private static Class<?> componentClass(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            c = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        try {
            return c == null ? null : Class.forName(c.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Lets ms of time pass on the main looper (and on other threads), then runs what was started. */
    public static void idle(long ms) {
        if (ms > 0) {
            try {
                Thread.sleep(Math.min(ms, 3000));
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(0);
        runStarted();
    }

    /** "fg": the launcher's engine, "bg": the background engine, "base": the engine group's first. */
    public static FlutterEngine engine(String which) {
        switch (which) {
            case "fg":
                return MainActivity.Companion.getEngine();
            case "bg":
                try {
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
        if (engine == MainActivity.Companion.getEngine()) return "fg";
        if (engine == engine("bg")) return "bg";
        return "base";
    }

    public static DartExecutor.DartReply call(String which, String channel, String method, Object arguments) {
        DartExecutor.DartReply reply = engine(which).getDartExecutor().invokeMethodFromDart(channel, method, arguments);
        idle(0);
        runStarted();
        return reply;
    }

    public static DartExecutor.DartReply message(String which, String channel, Object message) {
        DartExecutor.DartReply reply = engine(which).getDartExecutor().sendMessageFromDart(channel, message);
        idle(0);
        runStarted();
        return reply;
    }

    public static PlatformView view(String which, String type, int id, Object arguments) {
        PlatformView view = engine(which).getDartExecutor().createPlatformViewFromDart(type, id, arguments);
        idle(0);
        return view;
    }

    /** The native->Dart calls recorded so far whose line contains every part given. */
    public static List<String> toDart(String... parts) {
        List<String> found = new ArrayList<>();
        for (String line : TO_DART) {
            boolean all = true;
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
        return text == null || text.isEmpty() ? null : value(JsonParser.parseString(text));
    }

    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<Object, Object> map = new HashMap<>();
            e.getAsJsonObject().entrySet().forEach(en -> map.put(en.getKey(), value(en.getValue())));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> list.add(value(x)));
            return list;
        }
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isString()) return e.getAsString();
        double d = e.getAsDouble();
        if (d == Math.rint(d) && !e.getAsString().contains(".")) {
            long l = e.getAsLong();
            return l == (int) l ? (Object) (int) l : (Object) l;
        }
        return d;
    }

    /** An intent from {"action":..., "data":..., "extras":{name: value}} (numbers as int, or long when large). */
    public static Intent intent(String text) {
        Intent intent = new Intent();
        if (text == null || text.isEmpty()) return intent;
        @SuppressWarnings("unchecked")
        Map<Object, Object> m = (Map<Object, Object>) json(text);
        if (m.get("action") != null) intent.setAction((String) m.get("action"));
        if (m.get("data") != null) intent.setData(Uri.parse((String) m.get("data")));
        if (m.get("extras") instanceof Map) {
            ((Map<?, ?>) m.get("extras")).forEach((k, v) -> {
                if (v instanceof Integer) intent.putExtra((String) k, (int) (Integer) v);
                else if (v instanceof Long) intent.putExtra((String) k, (long) (Long) v);
                else if (v instanceof Boolean) intent.putExtra((String) k, (boolean) (Boolean) v);
                else if (v instanceof Double) intent.putExtra((String) k, (double) (Double) v);
                else intent.putExtra((String) k, String.valueOf(v));
            });
        }
        return intent;
    }

    /**
     * What a device has and Robolectric lacks: primary external storage, and a media decoder that
     * reads a sound file's length (WAV, AU, AIFF); other sources fail to prepare.
     */
    static void device() {
        ShadowEnvironment.addExternalDir("emulated");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                AudioFileFormat f = AudioSystem.getAudioFileFormat(new File((String) path.get(source)));
                return new ShadowMediaPlayer.MediaInfo((int) (f.getFrameLength() * 1000L / f.getFormat().getFrameRate()), 0);
            } catch (Exception e) {
                return null;
            }
        });
    }
}
