// Stands in for the outlined API 33 calls of the Flutter embedding (scribe) and the permission_handler plug-in.
package apis;

import android.content.pm.PackageManager;
import android.view.View;

public final class Api33Helper {
    private Api33Helper() {
    }

    /** Stylus handwriting is started by the Flutter side, so the view's own auto handwriting is switched off. */
    public static void prepareView(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static PackageManager.ResolveInfoFlags defaultResolveFlags() {
        return PackageManager.ResolveInfoFlags.of(0);
    }
}
