// Stands in for the window library's extensions backend for level 1 (ExtensionWindowBackendApi1).
package extensions;

import adapter.LayoutBackend;
import androidx.window.extensions.layout.WindowLayoutComponent;
import support.LoaderAdapter;

public final class LegacyBackend implements LayoutBackend {
    public final WindowLayoutComponent component;
    public final LoaderAdapter adapter;

    public LegacyBackend(WindowLayoutComponent component, LoaderAdapter adapter) {
        this.component = component;
        this.adapter = adapter;
    }
}
