// Stands in for the Flutter embedding's platform-view touch message.
package channels;

public final class TouchEvent {
    public final int viewId;
    public final int action;
    public final float x;
    public final float y;

    public TouchEvent(int viewId, int action, float x, float y) {
        this.viewId = viewId;
        this.action = action;
        this.x = x;
        this.y = y;
    }
}
