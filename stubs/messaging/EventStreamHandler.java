// Stand-in for the Flutter embedding's event channel stream handler.
package messaging;

public interface EventStreamHandler {
    void onListen(Object arguments, EventSinkHandle events);

    void onCancel(Object arguments);
}
