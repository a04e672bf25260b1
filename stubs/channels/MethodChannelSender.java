// Stand-in for the Flutter embedding's MethodChannel (kind 12) and EventChannel (kind 11), merged as in the shrunk app.
package channels;

import calls.MethodCall;
import handlers.MethodCallHandler;
import messaging.BinaryMessenger;
import messaging.EventStreamHandler;
import messaging.StandardMethodCodec;

public final class MethodChannelSender {
    private static final StandardMethodCodec CODEC = StandardMethodCodec.INSTANCE;
    public final BinaryMessenger messenger;
    public final String name;
    public final int kind;

    public MethodChannelSender(BinaryMessenger messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.kind = kind;
    }

    /** Method channel: each incoming call goes to the handler; its result is sent back as an envelope. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMethodCall(CODEC.decodeMethodCall(message), new MethodResult() {
                    @Override
                    public void success(Object result) {
                        reply.reply(CODEC.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply.reply(CODEC.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // Flutter's MethodChannel sends the exception's stack trace as the error details,
                // but this stub sends null.
                reply.reply(CODEC.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        });
    }

    /** Event channel: "listen" hands the stream handler a sink that sends events on this channel; "cancel" ends it. */
    public void setStreamHandler(EventStreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = CODEC.decodeMethodCall(message);
            // Flutter's EventChannel cancels an active stream on a repeated listen and replies
            // with an error when listen throws or cancel finds no stream. This stub does none of
            // that and just forwards each call.
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, event -> messenger.send(name, CODEC.encodeSuccessEnvelope(event), null));
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
            } else {
                reply.reply(null);
                return;
            }
            reply.reply(CODEC.encodeSuccessEnvelope(null));
        });
    }

    public void invokeMethod(String method, Object arguments, MethodResult callback) {
        messenger.send(name, CODEC.encodeMethodCall(new MethodCall(method, arguments)),
                callback == null ? null : reply -> CODEC.decodeEnvelope(reply, callback));
    }
}
