// Stands in for the Flutter embedding's platform-views channel handler.
package channels;

public interface PlatformViewHandler {
    void dispose(int viewId);

    void onTouch(TouchEvent touch);

    /** Creates the view for a texture layer and returns the texture id. */
    long createForTextureLayer(ViewCreationRequest request);

    void createForPlatformViewLayer(ViewCreationRequest request);

    void offset(int viewId, double top, double left);

    void setDirection(int viewId, int direction);

    void resize(ResizeRequest request, ReplyHandler onComplete);

    void clearFocus(int viewId);

    void synchronizeToNativeViewHierarchy(boolean yes);
}
