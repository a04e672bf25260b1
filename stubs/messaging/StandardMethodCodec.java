// Stand-in for the Flutter embedding's standard method codec: method calls and result envelopes over the standard codec.
package messaging;

import calls.MethodCall;
import channels.MethodResult;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A call is the list [method, arguments]; a success envelope is [result], an error envelope [code, message, details]. */
public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
    private final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return codec.encodeMessage(Arrays.asList(call.method, call.arguments));
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        Object decoded = codec.decodeMessage(message);
        if (decoded instanceof List && ((List<?>) decoded).size() == 2 && ((List<?>) decoded).get(0) instanceof String) {
            return new MethodCall((String) ((List<?>) decoded).get(0), ((List<?>) decoded).get(1));
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return codec.encodeMessage(Collections.singletonList(result));
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return codec.encodeMessage(Arrays.asList(errorCode, errorMessage, errorDetails));
    }

    /** Hands an envelope to the result: no reply at all means the method is not implemented. */
    public void decodeEnvelope(ByteBuffer envelope, MethodResult result) {
        // In Flutter the method channel's reply handler, not the codec, turns a null reply into
        // notImplemented.
        if (envelope == null) {
            result.notImplemented();
            return;
        }
        Object decoded = codec.decodeMessage(envelope);
        List<?> list = decoded instanceof List ? (List<?>) decoded : null;
        if (list != null && list.size() == 1) {
            result.success(list.get(0));
        } else if (list != null && list.size() == 3 && list.get(0) instanceof String) {
            result.error((String) list.get(0), (String) list.get(1), list.get(2));
        } else {
            throw new IllegalArgumentException("Envelope corrupted: " + decoded);
        }
    }
}
