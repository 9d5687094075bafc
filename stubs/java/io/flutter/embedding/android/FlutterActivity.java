// Stand-in for the Flutter engine's io.flutter.embedding.android.FlutterActivity: asks
// provideFlutterEngine for the engine during onCreate (the app always provides a running engine and
// keeps it) and shows a FlutterView.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned engine is dropped here, unlike the real FlutterActivity, which attaches it
        // to the FlutterView or makes its own engine when it gets null.
        provideFlutterEngine(this);
        setContentView(new FlutterView(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public Context getContext() {
        return this;
    }
}
