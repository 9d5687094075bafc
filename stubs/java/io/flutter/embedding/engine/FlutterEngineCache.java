// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngineCache. The app puts its
// engines here but never reads them back, so the stand-in keeps none.
package io.flutter.embedding.engine;

public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public void put(String engineId, FlutterEngine engine) {
    }

    public void remove(String engineId) {
    }
}
