// Stand-in for the Flutter embedding's (shrunk) basic message channel reply adapter.
package messaging;

import android.util.Log;
import bst.plugin.BstPluginHelper;

import java.nio.ByteBuffer;

/** Decodes a binary reply with the channel's codec and passes it on. */
public final class IncomingReplyHandler implements BinaryMessenger.BinaryReply {
    private final BstPluginHelper channel;
    private final BasicReply<Object> callback;

    /** kind 0 is this adapter; the shrunk class merged others. */
    @SuppressWarnings("unchecked")
    public IncomingReplyHandler(BstPluginHelper channel, BasicReply<?> callback, int kind) {
        this.channel = channel;
        this.callback = (BasicReply<Object>) callback;
    }

    @Override
    public void reply(ByteBuffer reply) {
        try {
            callback.reply(((MessageCodec<?>) channel.third).decodeMessage(reply));
        } catch (RuntimeException e) {
            Log.e("BasicMessageChannel#" + channel.second, "Failed to handle message reply", e);
        }
    }
}
