/*
 * Stand-in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor. There is no Dart
 * VM: messages pass as objects, on the calling thread, and this class also plays the Dart side for
 * the start runner and tests:
 *   DartReply invokeMethodFromDart(String channel, String method, Object arguments)
 *   void invokeMethodFromDart(String channel, String method, Object arguments, MethodChannel.Result callback)
 *       a method call into a MethodChannel; no handler on the channel, or an exception the handler lets
 *       through, answers notImplemented (an empty reply).
 *   DartReply sendMessageFromDart(String channel, Object message)
 *   void sendMessageFromDart(String channel, Object message, BasicMessageChannel.Reply<Object> callback)
 *       a message into a BasicMessageChannel; no handler answers null.
 *   PlatformView createPlatformViewFromDart(String viewType, int viewId, Object creationArgs)
 *       the view made by the factory registered under viewType (IllegalStateException if none).
 *   static List<NativeToDartListener> NATIVE_TO_DART_LISTENERS
 *       told onNativeToDart(engine, channel, method, arguments) of every native -> Dart call
 *       (MethodChannel.invokeMethod). Nothing is sent once the engine is destroyed.
 *   DartEntrypoint getDartEntrypoint(): what executeDartEntrypoint started (null before), e.g.
 *       its dartEntrypointFunctionName "foregroundMain".
 *   Set<String> getChannels(): the channels native code listens on.
 * A DartReply is filled when native code answers, at once or later: kind is null until then, then
 * "success" (value), "error" (errorCode, errorMessage, errorDetails) or "notImplemented".
 */
package io.flutter.embedding.engine.dart;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class DartExecutor implements BinaryMessenger {
    public static final List<NativeToDartListener> NATIVE_TO_DART_LISTENERS = new CopyOnWriteArrayList<>();

    private final FlutterEngine engine;
    private final Context context;
    private final PlatformViewRegistry platformViewRegistry;
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartEntrypoint dartEntrypoint;
    private volatile boolean detached;

    public DartExecutor(FlutterEngine engine, Context context, PlatformViewRegistry platformViewRegistry) {
        this.engine = engine;
        this.context = context;
        this.platformViewRegistry = platformViewRegistry;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        // A second call replaces the entrypoint here, unlike the real DartExecutor, which logs a
        // warning and ignores a call once Dart is running.
        this.dartEntrypoint = dartEntrypoint;
    }

    public DartEntrypoint getDartEntrypoint() {
        return dartEntrypoint;
    }

    public void onDetachedFromJNI() {
        detached = true;
    }

    @Override
    public void send(String channel, Object message) {
        if (detached) {
            Log.w("DartExecutor", "Engine destroyed: dropped a message to Dart on " + channel);
            return;
        }
        // A message that is not a MethodCall throws ClassCastException here, while the real send
        // takes any encoded ByteBuffer.
        MethodCall call = (MethodCall) message;
        for (NativeToDartListener listener : NATIVE_TO_DART_LISTENERS) {
            listener.onNativeToDart(engine, channel, call.method, call.arguments);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public Set<String> getChannels() {
        return new TreeSet<>(handlers.keySet());
    }

    public DartReply invokeMethodFromDart(String channel, String method, Object arguments) {
        DartReply reply = new DartReply();
        invokeMethodFromDart(channel, method, arguments, reply);
        return reply;
    }

    public void invokeMethodFromDart(String channel, String method, Object arguments, MethodChannel.Result callback) {
        BinaryReply reply = envelope -> {
            if (envelope == null) {
                callback.notImplemented();
                return;
            }
            Object[] values = (Object[]) envelope;
            if (values.length == 1) {
                callback.success(values[0]);
            } else {
                callback.error((String) values[0], (String) values[1], values[2]);
            }
        };
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            try {
                handler.onMessage(new MethodCall(method, arguments), reply);
            } catch (Exception e) {
                // As the engine's DartMessenger: an exception the channel lets through gets an empty reply.
                Log.e("DartMessenger", "Uncaught exception in binary message listener", e);
                reply.reply(null);
            }
        }
    }

    public DartReply sendMessageFromDart(String channel, Object message) {
        DartReply reply = new DartReply();
        sendMessageFromDart(channel, message, reply);
        return reply;
    }

    public void sendMessageFromDart(String channel, Object message, BasicMessageChannel.Reply<Object> callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            callback.reply(null);
        } else {
            handler.onMessage(message, callback::reply);
        }
    }

    public PlatformView createPlatformViewFromDart(String viewType, int viewId, Object creationArgs) {
        PlatformViewFactory factory = platformViewRegistry.getFactory(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        return factory.create(context, viewId, creationArgs);
    }

    public interface NativeToDartListener {
        void onNativeToDart(FlutterEngine engine, String channel, String method, Object arguments);
    }

    public static final class DartReply implements MethodChannel.Result, BasicMessageChannel.Reply<Object> {
        public volatile String kind;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;

        @Override
        public void success(Object result) {
            value = result;
            kind = "success";
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public void reply(Object reply) {
            success(reply);
        }
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main");
        }
    }
}
