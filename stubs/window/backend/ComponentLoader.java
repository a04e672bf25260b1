// Stands in for the window library's safe layout component lookup (androidx.window.layout.SafeWindowLayoutComponentProvider).
package window.backend;

import androidx.window.extensions.WindowExtensionsProvider;
import androidx.window.extensions.layout.WindowLayoutComponent;
import support.LoaderAdapter;

public final class ComponentLoader {
    private final ClassLoader loader;

    public ComponentLoader(ClassLoader loader, LoaderAdapter adapter) {
        this.loader = loader;
    }

    /** The device's layout component, or null when its class loader lacks the extensions or it offers none. */
    public WindowLayoutComponent loadComponent() {
        // Ignores the adapter and skips the library's reflective method and API-level checks.
        try {
            Class.forName("androidx.window.extensions.WindowExtensionsProvider", false, loader);
            return WindowExtensionsProvider.getWindowExtensions().getWindowLayoutComponent();
        } catch (ClassNotFoundException | UnsupportedOperationException e) {
            return null;
        }
    }
}
