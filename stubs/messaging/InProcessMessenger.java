// Stand-in for the Flutter engine's binary messenger: two in-process ends (platform and Dart) joined to each other.
package messaging;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A message sent on one end reaches the handler registered for its channel on the other end, on the main
 * thread (at once when sent from it, else posted to it); the handler's reply goes back to the sender's
 * callback. No handler means an empty (null) reply, as with the engine.
 */
public final class InProcessMessenger implements BinaryMessenger {
    public final InProcessMessenger peer;
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    public InProcessMessenger() {
        this.peer = new InProcessMessenger(this);
    }

    private InProcessMessenger(InProcessMessenger peer) {
        this.peer = peer;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        Runnable delivery = () -> {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            BinaryReply reply = callback != null ? callback : ignored -> { };
            if (handler == null) {
                reply.reply(null);
            } else {
                handler.onMessage(message == null ? null : message.duplicate(), reply);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            new Handler(Looper.getMainLooper()).post(delivery);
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

    /** Every handler runs on the main thread here, so the task queue changes nothing. */
    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler, TaskQueue taskQueue) {
        setMessageHandler(channel, handler);
    }
}
