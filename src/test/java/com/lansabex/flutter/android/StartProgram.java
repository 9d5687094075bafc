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
 *   device overlays|locked|battery|bonded|connect|disconnect|video|maker|grant ...   (see Host.device)
 *   windows                                               (prints the overlay windows shown)
 *   wallpaper SERVICE [preview]                           (Android sets, or previews, an app live wallpaper)
 *   activity pause|resume|unfocus|back|destroy|newIntent [{"action":..., "data":..., "extras":{...}}]
 *   widget place CLASS | pin | update | show | tap ID N    (the launcher's part, see Host.widget)
 *   wallpapers                                            (prints the home and lock wallpapers' sizes)
 *   file PATH TEXT          (Dart writes TEXT to the app's external files dir; {now+MS} is a time)
 *   pip                     (the system's picture-in-picture window presses the action it offers)
 * Each reply and every native->Dart call is printed as it happens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FlutterApp.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        Host.echo = true;
        String script = System.getProperty("script");
        List<String> lines = new ArrayList<>();
        if (script != null) {
            for (String l : Files.readAllLines(Paths.get(script))) {
                if (!l.trim().isEmpty() && !l.trim().startsWith("#")) lines.add(l.trim());
            }
        }
        System.out.println("app: " + Host.app().getClass().getName());
        Intent launch = null;
        if (!lines.isEmpty() && lines.get(0).startsWith("launch")) {
            launch = Host.intent(lines.remove(0).substring("launch".length()).trim());
        }
        System.out.println("launch MainActivity " + (launch == null ? "" : launch.toUri(0)));
        ActivityController<MainActivity> main = Host.launch(launch);
        for (String which : new String[]{"base", "fg", "bg"}) {
            FlutterEngine engine = Host.engine(which);
            if (engine == null) continue;
            DartExecutor dart = engine.getDartExecutor();
            System.out.println("engine " + which + ": entrypoint "
                    + (dart.getDartEntrypoint() == null ? "-" : dart.getDartEntrypoint().dartEntrypointFunctionName)
                    + ", channels " + dart.getChannels());
        }
        for (String line : lines) {
            System.out.println("> " + line);
            String[] p = line.split("\\s+", 5);
            switch (p[0]) {
                case "call":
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
                    Host.device(p[1], java.util.Arrays.copyOfRange(p, 2, p.length));
                    break;
                case "windows":
                    Host.windows().forEach(w -> System.out.println("  " + w));
                    break;
                case "wallpaper":
                    Host.wallpaper(p[1], p.length > 2 && p[2].equals("preview"));
                    break;
                case "widget":
                    String shown = Host.widget(p[1], line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
                    if (!shown.isEmpty()) System.out.println("  " + shown.replace("\n", "\n  "));
                    break;
                case "wallpapers":
                    System.out.println("  wallpaper home " + size(WallpaperManager.FLAG_SYSTEM) + ", lock " + size(WallpaperManager.FLAG_LOCK));
                    break;
                case "file":
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{now\\+(\\d+)}").matcher(line.split("\\s+", 3)[2]);
                    StringBuffer text = new StringBuffer();
                    while (m.find()) m.appendReplacement(text, String.valueOf(System.currentTimeMillis() + Long.parseLong(m.group(1))));
                    java.nio.file.Path file = Host.app().getExternalFilesDir(null).toPath().resolve(p[1]);
                    Files.createDirectories(file.getParent());
                    Files.write(file, m.appendTail(text).toString().getBytes());
                    break;
                case "pip":
                    Host.pressPip();
                    break;
                default:
                    System.out.println("  unknown step");
            }
        }
        Host.idle(1000);
    }

    private static void print(DartExecutor.DartReply r) {
        if (r.kind == null) System.out.println("  (no reply)");
        else if (r.kind.equals("error")) System.out.println("  error " + r.errorCode + " " + r.errorMessage);
        else if (r.kind.equals("notImplemented")) System.out.println("  notImplemented");
        else System.out.println("  reply " + r.value);
    }

    private static String size(int which) {
        Bitmap b = shadowOf(WallpaperManager.getInstance(Host.app())).getBitmap(which);
        return b == null ? "none" : b.getWidth() + "x" + b.getHeight();
    }
}
