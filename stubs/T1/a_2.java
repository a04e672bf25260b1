// Stand-in for the Flutter embedding's (shrunk) basic message channel reply adapter.
package T1;

import android.util.Log;
import bst.plugin.BstPluginHelper;
import messaging.BinaryMessenger;
import messaging.MessageCodec;

import java.nio.ByteBuffer;

/** Decodes a binary reply with the channel's codec and passes it on. */
public final class a_2 implements BinaryMessenger.BinaryReply {
    private final BstPluginHelper channel;
    private final c_2<Object> callback;

    /** kind 0 is this adapter; the shrunk class merged others. */
    @SuppressWarnings("unchecked")
    public a_2(BstPluginHelper channel, c_2<?> callback, int kind) {
        this.channel = channel;
        this.callback = (c_2<Object>) callback;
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
