// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformViewFactory. Creation
// arguments pass as objects, so the codec is not used.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
