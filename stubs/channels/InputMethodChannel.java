// Stands in for the Flutter embedding's scribe (stylus handwriting) channel; it holds the handler of incoming calls.
package channels;

public final class InputMethodChannel {
    public Object handler;
}
