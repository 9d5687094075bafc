// Stand-in for the Flutter engine's io.flutter.embedding.android.FlutterActivity: takes the engine
// from provideFlutterEngine or builds its own (plugins registered, "main" run), shows a FlutterView,
// and on destroy destroys only an engine it built itself.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean isFlutterEngineFromHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        isFlutterEngineFromHost = flutterEngine != null;
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this, null, true);
        }
        if (!flutterEngine.getDartExecutor().isExecutingDart()) {
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartEntrypoint.createDefault());
        }
        setContentView(new FlutterView(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFlutterEngineFromHost) {
            flutterEngine.destroy();
        }
        flutterEngine = null;
    }
}
