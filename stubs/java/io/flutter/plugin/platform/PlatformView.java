// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformView.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    /**
     * The real interface also has default hooks such as onFlutterViewAttached.
     */
    View getView();

    void dispose();
}
