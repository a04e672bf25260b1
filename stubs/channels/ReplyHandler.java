// Stands in for the shrunk merged reply callbacks (permission results, platform-view resize) that answer a method result.
package channels;

public final class ReplyHandler {
    public final MethodResult result;

    /** kind tells which merged callback it was; every kind answers through result. */
    public ReplyHandler(MethodResult result, int kind) {
        this.result = result;
    }
}
