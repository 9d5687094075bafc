// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngine: no Dart VM; its
// DartExecutor carries the messages and plays the Dart side (see DartExecutor). Like the real
// engine, it registers the app's plugins through io.flutter.plugins.GeneratedPluginRegistrant.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterEngine {
    private final DartExecutor dartExecutor;
    private final PluginRegistry plugins;

    /**
     * dartVmArgs are for the Dart VM, which this stand-in does not have; the app always asks for
     * automatic plugin registration.
     */
    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
        dartExecutor = new DartExecutor(this, context, platformViewRegistry);
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        plugins = new PluginRegistry(
                new FlutterPlugin.FlutterPluginBinding(appContext, dartExecutor, platformViewRegistry));
        // Registration happens even when automaticallyRegisterPlugins is false, unlike the real
        // engine, which skips GeneratedPluginRegistrant then.
        GeneratedPluginRegistrant.registerWith(this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Detaches every plugin; afterwards messages to Dart are dropped. */
    public void destroy() {
        plugins.removeAll();
        dartExecutor.onDetachedFromJNI();
    }
}
