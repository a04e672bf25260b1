// Stand-in for the Flutter embedding's (shrunk) basic message channel incoming-message adapter.
package A1;

import android.util.Log;
import bst.plugin.BstPluginHelper;
import messaging.BinaryMessenger;
import messaging.MessageCodec;

import java.nio.ByteBuffer;

/** Decodes a message with the channel's codec, hands it to the handler and encodes the handler's reply. */
public final class b_2 implements BinaryMessenger.BinaryMessageHandler {
    private final BstPluginHelper channel;
    private final T1.b_2<Object> handler;

    /** kind 24 is this adapter; the shrunk class merged others. */
    @SuppressWarnings("unchecked")
    public b_2(BstPluginHelper channel, T1.b_2<?> handler, int kind) {
        this.channel = channel;
        this.handler = (T1.b_2<Object>) handler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        MessageCodec<Object> codec = (MessageCodec<Object>) channel.third;
        try {
            handler.onMessage(codec.decodeMessage(message), value -> reply.reply(codec.encodeMessage(value)));
        } catch (RuntimeException e) {
            Log.e("BasicMessageChannel#" + channel.second, "Failed to handle message", e);
            reply.reply(null);
        }
    }
}
