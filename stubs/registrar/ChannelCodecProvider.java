// Stand-in for the web-view plug-in's (Pigeon) proxy-API registrar: messenger, instance manager and their codec.
package registrar;

import app.callback.InstanceManager;
import codecs.PigeonCodec;
import messaging.BinaryMessenger;
import messaging.MessageCodec;

public class ChannelCodecProvider {
  public final BinaryMessenger messenger;
  public final InstanceManager instanceManager;
  private PigeonCodec codec;

  public ChannelCodecProvider(BinaryMessenger messenger, InstanceManager instanceManager) {
    this.messenger = messenger;
    this.instanceManager = instanceManager;
  }

  /** The codec sending native objects as their instance-manager identifiers. */
  public synchronized MessageCodec getCodec() {
    if (codec == null) {
      codec = new PigeonCodec(instanceManager);
    }
    return codec;
  }
}
