// Stand-in for the Flutter embedding's method call handler.
package handlers;

import calls.MethodCall;
import channels.MethodResult;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
