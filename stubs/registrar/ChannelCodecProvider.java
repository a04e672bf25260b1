// Stand-in for the web-view plug-in's (Pigeon) proxy-API registrar: messenger, instance manager, their codec and the application context.
package registrar;

import android.content.Context;
import app.callback.InstanceManager;
import codecs.PigeonCodec;
import messaging.BinaryMessenger;
import messaging.MessageCodec;

public class ChannelCodecProvider {
  public final BinaryMessenger messenger;
  public final InstanceManager instanceManager;
  /** The application context, for the web views Dart creates. */
  public final Context context;
  private PigeonCodec codec;

  public ChannelCodecProvider(BinaryMessenger messenger, InstanceManager instanceManager, Context context) {
    this.messenger = messenger;
    this.instanceManager = instanceManager;
    this.context = context;
  }

  /** The codec sending native objects as their instance-manager identifiers. */
  public synchronized MessageCodec getCodec() {
    if (codec == null) {
      codec = new PigeonCodec(instanceManager, messenger);
    }
    return codec;
  }
}
