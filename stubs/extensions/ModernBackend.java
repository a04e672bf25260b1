// Stands in for the window library's extensions backend for level 2 and up (ExtensionWindowBackendApi2).
package extensions;

import adapter.LayoutBackend;
import androidx.window.extensions.layout.WindowLayoutComponent;

public final class ModernBackend implements LayoutBackend {
    public final WindowLayoutComponent component;

    public ModernBackend(WindowLayoutComponent component) {
        this.component = component;
    }
}
