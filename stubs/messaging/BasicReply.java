// Stand-in for the Flutter embedding's (shrunk) basic message channel reply.
package messaging;

public interface BasicReply<T> {
    void reply(T reply);
}
