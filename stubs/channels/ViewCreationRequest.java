// Stands in for the Flutter embedding's platform-view creation message; it carries the view its factory made.
package channels;

import android.view.View;

public final class ViewCreationRequest {
    public final int viewId;
    /**
     * Flutter's creation request carries a view type for a factory, not a finished view.
     */
    public final View view;

    public ViewCreationRequest(int viewId, View view) {
        this.viewId = viewId;
        this.view = view;
    }
}
