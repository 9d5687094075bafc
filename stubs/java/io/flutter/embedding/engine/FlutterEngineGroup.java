// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngineGroup: each call makes
// a new engine (plugins registered) and starts its Dart entrypoint.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;
import io.flutter.plugin.common.MethodChannel;

public class FlutterEngineGroup {
    public FlutterEngineGroup(Context context) {
    }

    public FlutterEngine createAndRunEngine(Context context, DartEntrypoint dartEntrypoint) {
        return createAndRunEngine(context, dartEntrypoint, null);
    }

    /** A null entrypoint runs "main"; a route is sent to Dart as the real navigation channel does. */
    public FlutterEngine createAndRunEngine(Context context, DartEntrypoint dartEntrypoint, String initialRoute) {
        FlutterEngine engine = new FlutterEngine(context, null, true);
        if (initialRoute != null) {
            new MethodChannel(engine.getDartExecutor(), "flutter/navigation").invokeMethod("setInitialRoute", initialRoute);
        }
        engine.getDartExecutor().executeDartEntrypoint(
                dartEntrypoint != null ? dartEntrypoint : DartEntrypoint.createDefault());
        return engine;
    }
}
