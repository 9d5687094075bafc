// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger. Messages pass as
// objects: a MethodChannel sends a MethodCall and answers with an envelope, new Object[]{result}
// for success, new Object[]{code, message, details} for an error and null for not implemented.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native -> Dart. */
    void send(String channel, Object message);

    /** Dart -> native; null removes the handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
