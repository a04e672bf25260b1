// Stand-in for the Flutter embedding's (shrunk) basic message channel incoming-message adapter.
package messaging;

import android.util.Log;
import bst.plugin.BstPluginHelper;

import java.nio.ByteBuffer;

/** Decodes a message with the channel's codec, hands it to the handler and encodes the handler's reply. */
public final class IncomingMessageHandler implements BinaryMessenger.BinaryMessageHandler {
    private final BstPluginHelper channel;
    private final BasicMessageHandler<Object> handler;

    /** kind 24 is this adapter; the shrunk class merged others. */
    @SuppressWarnings("unchecked")
    public IncomingMessageHandler(BstPluginHelper channel, BasicMessageHandler<?> handler, int kind) {
        this.channel = channel;
        this.handler = (BasicMessageHandler<Object>) handler;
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
