// Stand-in for the web-view plug-in's (Pigeon) codecs: the standard codec, plus instance references (type 128) when bound to an instance manager, announcing new web requests to Dart first.
package codecs;

import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import app.callback.InstanceManager;
import messaging.BinaryMessenger;
import messaging.StandardMessageCodec;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PigeonCodec extends StandardMessageCodec {
  private static final byte INSTANCE = (byte) 128;
  private final InstanceManager instanceManager;
  private final BinaryMessenger messenger;

  /** Kind 1: the library's codec, standard values only. */
  public PigeonCodec(int kind) {
    this.instanceManager = null;
    this.messenger = null;
  }

  public PigeonCodec(InstanceManager instanceManager, BinaryMessenger messenger) {
    this.instanceManager = instanceManager;
    this.messenger = messenger;
  }

  @Override
  protected void writeValue(DataOutputStream out, Object value) throws IOException {
    if (instanceManager == null || value == null || value instanceof Boolean || value instanceof Number
        || value instanceof String || value instanceof byte[] || value instanceof List || value instanceof Map) {
      super.writeValue(out, value);
    } else {
      boolean isNew = !instanceManager.containsInstance(value);
      long identifier = instanceManager.addHostCreatedInstance(value);
      if (isNew) {
        announce(value, identifier);
      }
      out.writeByte(INSTANCE);
      out.writeLong(identifier);
    }
  }

  /** Sends a new request object with its fields on its API's pigeon_newInstance channel, as the plug-in does. */
  private void announce(Object value, long identifier) {
    String api = "ClientCertRequest";
    List<Object> fields = Collections.singletonList(identifier);
    if (value instanceof WebResourceRequest) {
      WebResourceRequest request = (WebResourceRequest) value;
      api = "WebResourceRequest";
      fields = Arrays.asList(identifier, request.getUrl().toString(), request.isForMainFrame(), request.isRedirect(),
          request.hasGesture(), request.getMethod(), request.getRequestHeaders());
    } else if (!(value instanceof ClientCertRequest)) {
      // Other host objects still get an identifier here but are never announced, while the
      // plug-in's own codec sends pigeon_newInstance for each of its proxy types.
      return;
    }
    messenger.send("dev.flutter.pigeon.webview_flutter_android." + api + ".pigeon_newInstance", encodeMessage(fields), null);
  }

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    if (type == INSTANCE && instanceManager != null) {
      return instanceManager.getInstance(buffer.getLong());
    }
    return super.readValueOfType(type, buffer);
  }
}
