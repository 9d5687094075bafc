// Stand-in for the Flutter engine's io.flutter.plugin.common.PluginRegistry (the v1 plugin API):
// only the Registrar members the app's plugin names.
package io.flutter.plugin.common;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();
    }
}
