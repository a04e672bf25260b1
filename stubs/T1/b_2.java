// Stand-in for the Flutter embedding's (shrunk) basic message channel message handler.
package T1;

public interface b_2<T> {
    void onMessage(T message, c_2<T> reply);
}
