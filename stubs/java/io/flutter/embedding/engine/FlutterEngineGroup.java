// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngineGroup: each call makes
// a new engine (plugins registered) and starts its Dart entrypoint. The project gives no route.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;

public class FlutterEngineGroup {
    public FlutterEngineGroup(Context context) {
    }

    public FlutterEngine createAndRunEngine(Context context, DartEntrypoint dartEntrypoint) {
        return createAndRunEngine(context, dartEntrypoint, null);
    }

    /** A null entrypoint runs "main". */
    public FlutterEngine createAndRunEngine(Context context, DartEntrypoint dartEntrypoint, String initialRoute) {
        // Every engine here is separate, unlike the real group, which spawns each engine after the
        // first from an existing one so that they share resources.
        FlutterEngine engine = new FlutterEngine(context, null, true);
        engine.getDartExecutor().executeDartEntrypoint(
                dartEntrypoint != null ? dartEntrypoint : DartEntrypoint.createDefault());
        return engine;
    }
}
