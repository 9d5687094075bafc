// Stand-in for the Flutter engine's io.flutter.embedding.android.FlutterView: an empty view (no
// rendering).
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }
}
