// Stand-in for the Flutter engine's io.flutter.plugin.common.BasicMessageChannel. A handler that
// throws is logged and answers null, as the real channel does.
package io.flutter.plugin.common;

import android.util.Log;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    /**
     * The codec is ignored, unlike Flutter, which converts each message and reply with it; here
     * objects pass unconverted.
     */
    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(final MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMessage((T) message, reply::reply);
            } catch (RuntimeException e) {
                Log.e("BasicMessageChannel#" + name, "Failed to handle message", e);
                reply.reply(null);
            }
        });
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
