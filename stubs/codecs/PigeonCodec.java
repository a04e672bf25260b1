// Stand-in for the web-view plug-in's (Pigeon) codecs: the standard codec, plus instance references (type 128) when bound to an instance manager.
package codecs;

import app.callback.InstanceManager;
import messaging.StandardMessageCodec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public final class PigeonCodec extends StandardMessageCodec {
  private static final byte INSTANCE = (byte) 128;
  private final InstanceManager instanceManager;

  /** Kind 1: the library's codec, standard values only. */
  public PigeonCodec(int kind) {
    this.instanceManager = null;
  }

  public PigeonCodec(InstanceManager instanceManager) {
    this.instanceManager = instanceManager;
  }

  @Override
  protected void writeValue(DataOutputStream out, Object value) throws IOException {
    if (instanceManager == null || value == null || value instanceof Boolean || value instanceof Number
        || value instanceof String || value instanceof byte[] || value instanceof List || value instanceof Map) {
      super.writeValue(out, value);
    } else {
      out.writeByte(INSTANCE);
      out.writeLong(instanceManager.addHostCreatedInstance(value));
    }
  }

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    if (type == INSTANCE && instanceManager != null) {
      return instanceManager.getInstance(buffer.getLong());
    }
    return super.readValueOfType(type, buffer);
  }
}
