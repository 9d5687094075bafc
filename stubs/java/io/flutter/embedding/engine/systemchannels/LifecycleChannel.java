// Stand-in for the Flutter engine's io.flutter.embedding.engine.systemchannels.LifecycleChannel:
// sends the app lifecycle state to Dart on "flutter/lifecycle".
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public class LifecycleChannel {
    private final BasicMessageChannel<Object> channel;

    public LifecycleChannel(BinaryMessenger messenger) {
        channel = new BasicMessageChannel<>(messenger, "flutter/lifecycle", StandardMessageCodec.INSTANCE);
    }

    public void appIsResumed() {
        channel.send("AppLifecycleState.resumed");
    }

    public void appIsInactive() {
        channel.send("AppLifecycleState.inactive");
    }

    public void appIsPaused() {
        channel.send("AppLifecycleState.paused");
    }
}
