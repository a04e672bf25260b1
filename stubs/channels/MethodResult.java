// Stand-in for the Flutter embedding's method call result.
package channels;

public interface MethodResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
