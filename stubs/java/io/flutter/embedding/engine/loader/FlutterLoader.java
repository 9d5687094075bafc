// Stand-in for the Flutter engine's io.flutter.embedding.engine.loader.FlutterLoader.
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
    /** The Flutter tool's default asset folder of the app bundle. */
    public String findAppBundlePath() {
        // The folder name is fixed here, while the real loader reads it from the app's metadata.
        return "flutter_assets";
    }
}
