/*
 * Zero-argument function used as the lazy initializer for the window extensions backend. It loads
 * the WindowLayoutComponent through WindowTracker's class loader and picks a backend class by
 * extensions API level. It returns null when there is no loader or component, or when anything
 * throws.
 */
package window.backend;

import androidx.window.extensions.layout.WindowLayoutComponent;

import core.ExtensionsInfo;
import extensions.EmptyBackend;
import extensions.LegacyBackend;
import extensions.ModernBackend;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import support.LoaderAdapter;

public final class WindowExtensionsFactory extends Lambda implements Function0 {

    /**
     * Arity 0 matches Function0's no-argument invoke().
     */
    public static final WindowExtensionsFactory INSTANCE = new WindowExtensionsFactory(0);

    public WindowExtensionsFactory(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke() {
        try {
            ClassLoader classLoader = WindowTracker.class.getClassLoader();
            ComponentLoader loader = classLoader != null ? new ComponentLoader(classLoader, new LoaderAdapter(classLoader)) : null;
            if (loader != null) {
                WindowLayoutComponent component = loader.loadComponent();
                if (component != null) {
                    LoaderAdapter adapter = new LoaderAdapter(classLoader);
                    int version = ExtensionsInfo.apiLevel();
                    // Pick the backend matching the extensions API level.
                    if (version >= 2) {
                        return new ModernBackend(component);
                    }
                    // Level 1 gets LegacyBackend with the loader adapter. Level 0 or below gets
                    // EmptyBackend, so level 3 gives ModernBackend and level 0 gives EmptyBackend.
                    if (version == 1) {
                        return new LegacyBackend(component, adapter);
                    }
                    return new EmptyBackend();
                }
            }
        } catch (Throwable unused) {
            WindowBackendProvider provider = WindowBackendProvider.INSTANCE;
        }
        // A null result makes WindowBackendProvider fall back to CompatBackend.
        return null;
    }
}
