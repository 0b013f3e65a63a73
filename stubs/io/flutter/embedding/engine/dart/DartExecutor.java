// Stand-in for the Flutter engine (io.flutter), which can't run here: the messenger between Java and the (absent) Dart side. Messages to Dart get an empty reply;
// handlePlatformMessage delivers a message as if Dart had sent it.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile boolean executingDart;

    /** Whether a Dart entrypoint runs; never, as no Dart VM can run here. */
    public boolean isExecutingDart() {
        return executingDart;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /** No Dart code listens, so the reply (if asked for) is empty, as for a channel nobody handles. */
    @Override
    public void send(String channel, ByteBuffer message, final BinaryReply callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.reply(null);
                }
            });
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

    /** Hands a message to the Java handler of the channel; without one the reply is empty. */
    public void handlePlatformMessage(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, reply);
        } else if (reply != null) {
            reply.reply(null);
        }
    }
}
