// Stand-in for the Flutter engine's io.flutter.plugin.common.MethodChannel. A handler that throws
// answers Dart with the error "error", as the real channel does.
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(Object result) {
                        reply.reply(new Object[]{result});
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(new Object[]{errorCode, errorMessage, errorDetails});
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                reply.reply(new Object[]{"error", e.getMessage(), Log.getStackTraceString(e)});
            }
        });
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
