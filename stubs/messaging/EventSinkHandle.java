// Stand-in for the Flutter embedding's event sink.
package messaging;

public interface EventSinkHandle {
    /**
     * Only success exists here; Flutter's EventSink also has error and endOfStream.
     */
    void success(Object event);
}
