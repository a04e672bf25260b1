// Stand-in for the Flutter embedding's (shrunk) basic message channel reply.
package T1;

public interface c_2<T> {
    void reply(T reply);
}
