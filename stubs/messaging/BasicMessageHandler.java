// Stand-in for the Flutter embedding's (shrunk) basic message channel message handler.
package messaging;

public interface BasicMessageHandler<T> {
    void onMessage(T message, BasicReply<T> reply);
}
