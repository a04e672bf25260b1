// Stand-in for the Flutter embedding's (shrunk) background task queue handle; the project always passes null.
package messaging;

public interface TaskQueue {
}
