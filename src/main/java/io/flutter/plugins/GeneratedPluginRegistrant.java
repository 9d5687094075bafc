/*
 * Adds the single StarryNativePlugin to the engine's plugins. A failure while constructing or
 * adding it is logged and swallowed, so the engine still starts without it.
 */
package io.flutter.plugins;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin registrant, in the form the Flutter tool writes it: each FlutterEngine calls
 * registerWith when it registers plugins automatically.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.norrovex.starry_native.StarryNativePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin starry_native, com.norrovex.starry_native.StarryNativePlugin", e);
        }
    }
}
