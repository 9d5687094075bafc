// Stand-in for the Flutter engine's io.flutter.plugin.common.MessageCodec. Messages pass as objects
// in this stand-in, so a codec only gives a channel its message type.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
