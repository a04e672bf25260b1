// Stands in for the window library's safe vendor level lookup (androidx.window.core.ExtensionsUtil).
package core;

import androidx.window.extensions.WindowExtensionsProvider;

public final class ExtensionsInfo {
    private ExtensionsInfo() {
    }

    /** The device's window extensions API level, 0 when it has none. */
    public static int apiLevel() {
        try {
            return WindowExtensionsProvider.getWindowExtensions().getVendorApiLevel();
        } catch (NoClassDefFoundError | UnsupportedOperationException e) {
            return 0;
        }
    }
}
