/*
 * Runs the whole app as one scripted session rather than asserting anything. It starts the
 * application and MainActivity, prints each engine's entrypoint and channels, then plays the
 * script's steps one by one through Host and prints every reply. Steps come from the file named by
 * the script property, skipping blank lines and lines starting with #. An optional first launch
 * line supplies MainActivity's intent. Two values carry state from step to step: the address of
 * the last file server started, and the live wallpaper engine last set or previewed, which later
 * pan, pinch and command steps act on. A final idle lets pending work print before the test ends.
 */
package com.lansabex.flutter.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The program's start under Robolectric (see README): the Application from the manifest, the
 * services it starts, MainActivity, then the Dart side played from the script named by -Dscript,
 * one step a line:
 *   launch {"action":..., "data":..., "extras":{...}}   (first line only: MainActivity's intent)
 *   call fg|bg|base CHANNEL METHOD [JSON arguments]
 *   message fg|bg|base CHANNEL TEXT                       (TEXT is sent as a String)
 *   view fg|bg|base TYPE ID [JSON arguments]
 *   broadcast {"action":..., "extras":{...}}
 *   wait MS
 *   service CLASS {"action":..., "extras":{...}}        (a service of the app started from outside)
 *   device overlays|locked|battery|bonded|connect|disconnect|video|maker|grant|wechat ...   (see Host.device)
 *   wechat ERRCODE [TEXT]   (WeChat answers the request it was last sent, see HostWeChat)
 *   windows                                               (prints the overlay windows shown)
 *   wallpaper SERVICE [preview]                           (Android sets, or previews, an app live wallpaper)
 *   activity pause|resume|unfocus|back|destroy|newIntent [{"action":..., "data":..., "extras":{...}}]
 *   widget place CLASS | pin | update | show | tap ID N | remove ID   (the launcher's part, see Host.widget)
 *   wallpapers                                            (prints the home and lock wallpapers' sizes)
 *   file PATH TEXT          (Dart writes TEXT to the app's external files dir; {now+MS} is a time;
 *                            base64:DATA writes those bytes)
 *   tap ID | drag ID DX DY | type ID TEXT   (the user's finger and keyboard on the shown view with
 *                            that id name, see Host.touch and Host.type)
 *   wallpaper pan DX DY | pinch SCALE | command ACTION X Y   (on the live wallpaper engine last set
 *                            or previewed, see Host.fingers)
 *   server DIR              (serves DIR's files on a free localhost port; later lines' {server} is its address)
 *   prefs NAME              (prints the app's shared preferences NAME)
 *   pip                     (the system's picture-in-picture window presses the action it offers)
 * {files} in a line stands for the app's external files dir.
 * Each reply and every native->Dart call is printed as it happens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FlutterApp.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        // Set before the launch so that even the calls made while MainActivity starts are printed.
        Host.echo = true;
        String script = System.getProperty("script");
        List<String> lines = new ArrayList<>();
        // Without the property, the session only launches MainActivity with no intent and idles.
        if (script != null) {
            for (String l : Files.readAllLines(Paths.get(script))) {
                if (!l.trim().isEmpty() && !l.trim().startsWith("#")) lines.add(l.trim());
            }
        }
        System.out.println("app: " + Host.app().getClass().getName());
        Intent launch = null;
        // launch is honoured only as the first step; a launch line anywhere later falls through to
        // the unknown-step branch.
        if (!lines.isEmpty() && lines.get(0).startsWith("launch")) {
            launch = Host.intent(lines.remove(0).substring("launch".length()).trim());
        }
        System.out.println("launch MainActivity " + (launch == null ? "" : launch.toUri(0)));
        ActivityController<MainActivity> main = Host.launch(launch);
        // An engine that was not created is skipped, and a missing entrypoint prints as "-", so
        // neither stops the run.
        for (String which : new String[]{"base", "fg", "bg"}) {
            FlutterEngine engine = Host.engine(which);
            if (engine == null) continue;
            DartExecutor dart = engine.getDartExecutor();
            System.out.println("engine " + which + ": entrypoint "
                    + (dart.getDartEntrypoint() == null ? "-" : dart.getDartEntrypoint().dartEntrypointFunctionName)
                    + ", channels " + dart.getChannels());
        }
        // Until a server step runs, {server} is replaced by itself, so lines that use it stay
        // unchanged.
        String server = "{server}";
        // Set by a wallpaper SERVICE step and used by the pan, pinch and command steps after it.
        android.service.wallpaper.IWallpaperEngine wallpaper = null;
        for (String line : lines) {
            // {server} is expanded before the line is echoed and {files} after, so the printed
            // step shows the real server address but keeps the files placeholder.
            line = line.replace("{server}", server);
            System.out.println("> " + line);
            line = line.replace("{files}", Host.app().getExternalFilesDir(null).getPath());
            // A limit of five parts keeps a trailing JSON argument with spaces whole in p[4].
            // Steps whose free text starts earlier split the line again with a smaller limit, e.g.
            // message uses four parts so TEXT is everything after the channel.
            String[] p = line.split("\\s+", 5);
            switch (p[0]) {
                case "call":
                    // A call without an argument part passes Host.json(null).
                    print(Host.call(p[1], p[2], p[3], Host.json(p.length > 4 ? p[4] : null)));
                    break;
                case "message":
                    print(Host.message(p[1], p[2], line.split("\\s+", 4)[3]));
                    break;
                case "view":
                    System.out.println("  view " + Host.view(p[1], p[2], Integer.parseInt(p[3]), Host.json(p.length > 4 ? p[4] : null)).getView());
                    break;
                case "broadcast":
                    Host.broadcast(Host.intent(line.substring("broadcast".length()).trim()));
                    break;
                case "activity":
                    // The optional intent is everything after the action word, so its JSON may
                    // contain spaces.
                    Host.activity(main, p[1], Host.intent(p.length > 2 ? line.split("\\s+", 3)[2] : null));
                    break;
                case "wait":
                    Host.idle(Long.parseLong(p[1]));
                    Host.runStarted();
                    break;
                case "service":
                    Host.startService(p[1], Host.intent(line.split("\\s+", 3)[2]));
                    break;
                case "device":
                    // Everything after the device kind is passed as arguments, and since the line
                    // was split into at most five parts, the last argument holds the rest of the
                    // line.
                    Host.device(p[1], java.util.Arrays.copyOfRange(p, 2, p.length));
                    break;
                case "wechat":
                    // The optional text is a single token: unlike the message step, it stops at
                    // the first space.
                    HostWeChat.answer(Integer.parseInt(p[1]), p.length > 2 ? p[2] : null);
                    break;
                case "windows":
                    Host.windows().forEach(w -> System.out.println("  " + w));
                    break;
                case "wallpaper":
                    // command passes the action and X, Y with z 0 and no extras. pan reads DX and
                    // DY, while pinch reads SCALE, with the second value 0 when absent. Any other
                    // word names the wallpaper service to set, or to preview when followed by
                    // preview.
                    if (p[1].equals("command")) wallpaper.dispatchWallpaperCommand(p[2], Integer.parseInt(p[3]), Integer.parseInt(p[4]), 0, null);
                    else if (p[1].equals("pan") || p[1].equals("pinch")) Host.fingers(wallpaper, p[1].equals("pinch"), Float.parseFloat(p[2]), p.length > 3 ? Float.parseFloat(p[3]) : 0);
                    else wallpaper = Host.wallpaper(p[1], p.length > 2 && p[2].equals("preview"));
                    // Idles the looper at the current time so that work posted by the wallpaper
                    // step runs before the next line.
                    Host.idle(0);
                    break;
                case "tap":
                case "drag":
                    // A tap has only an id, so both offsets are 0, while a drag passes DX and DY.
                    // A view that is not shown is reported instead of failing the run.
                    if (!Host.touch(p[1], p.length > 3 ? Float.parseFloat(p[2]) : 0, p.length > 3 ? Float.parseFloat(p[3]) : 0)) System.out.println("  no such view shown");
                    break;
                case "type":
                    // The typed text is the rest of the line, spaces included.
                    if (!Host.type(p[1], line.split("\\s+", 3)[2])) System.out.println("  no such field shown");
                    break;
                case "prefs":
                    // Copying into a TreeMap prints the preferences sorted by key, so the output
                    // is stable from run to run.
                    System.out.println("  " + new java.util.TreeMap<>(Host.app().getSharedPreferences(p[1], 0).getAll()));
                    break;
                case "widget":
                    // The argument is everything after the sub-command, or "" when there is none,
                    // as for pin and update. The text Host.widget returns is indented line by
                    // line.
                    String shown = Host.widget(p[1], line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
                    if (!shown.isEmpty()) System.out.println("  " + shown.replace("\n", "\n  "));
                    break;
                case "wallpapers":
                    System.out.println("  wallpaper home " + size(WallpaperManager.FLAG_SYSTEM) + ", lock " + size(WallpaperManager.FLAG_LOCK));
                    break;
                case "file":
                    // Each {now+MS} becomes the current epoch milliseconds plus MS, e.g.
                    // {now+5000} written at time T becomes T+5000, so a file can hold a moment a
                    // few seconds ahead.
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{now\\+(\\d+)}").matcher(line.split("\\s+", 3)[2]);
                    StringBuffer text = new StringBuffer();
                    while (m.find()) m.appendReplacement(text, String.valueOf(System.currentTimeMillis() + Long.parseLong(m.group(1))));
                    // The path is resolved under the app's external files dir, and any missing
                    // parent directories are created before the write.
                    java.nio.file.Path file = Host.app().getExternalFilesDir(null).toPath().resolve(p[1]);
                    Files.createDirectories(file.getParent());
                    String content = m.appendTail(text).toString();
                    // After a base64: prefix, the decoded bytes are written; any other text is
                    // written with the platform's default charset.
                    Files.write(file, content.startsWith("base64:") ? java.util.Base64.getDecoder().decode(content.substring(7)) : content.getBytes());
                    break;
                case "server":
                    // Port 0 lets the system choose a free port, which is read back below to fill
                    // {server}.
                    com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
                    http.createContext("/", ex -> {
                        // The request path is joined to DIR as it stands, and each request is
                        // printed with its 404 or 200.
                        java.nio.file.Path f = Paths.get(p[1], ex.getRequestURI().getPath());
                        byte[] body = Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
                        System.out.println("  server " + ex.getRequestURI() + (body == null ? " 404" : " 200"));
                        // A length of -1 sends the 404 with no body; a found file's length is
                        // announced before its bytes are written.
                        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                        if (body != null) ex.getResponseBody().write(body);
                        ex.close();
                    });
                    http.start();
                    server = "http://127.0.0.1:" + http.getAddress().getPort();
                    break;
                case "pip":
                    Host.pressPip();
                    break;
                default:
                    System.out.println("  unknown step");
            }
        }
        // Lets delayed work from the last steps run and print before Robolectric tears the app
        // down.
        Host.idle(1000);
    }

    private static void print(DartExecutor.DartReply r) {
        // A reply with no kind means the call got no answer at all; errors, notImplemented and
        // values each print in their own form.
        if (r.kind == null) System.out.println("  (no reply)");
        else if (r.kind.equals("error")) System.out.println("  error " + r.errorCode + " " + r.errorMessage);
        else if (r.kind.equals("notImplemented")) System.out.println("  notImplemented");
        else System.out.println("  reply " + r.value);
    }

    private static String size(int which) {
        // Reads the bitmap that Robolectric's shadow WallpaperManager holds for FLAG_SYSTEM or
        // FLAG_LOCK, and prints none when nothing was set.
        Bitmap b = shadowOf(WallpaperManager.getInstance(Host.app())).getBitmap(which);
        return b == null ? "none" : b.getWidth() + "x" + b.getHeight();
    }
}
