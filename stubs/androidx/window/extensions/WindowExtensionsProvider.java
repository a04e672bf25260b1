// Stands in for the device's window extensions entry point (androidx.window.extensions.WindowExtensionsProvider).
package androidx.window.extensions;

public final class WindowExtensionsProvider {
    /** What the device's vendor library offers; null = a device without window extensions. */
    public static volatile WindowExtensions vendor;

    private WindowExtensionsProvider() {
    }

    public static WindowExtensions getWindowExtensions() {
        WindowExtensions extensions = vendor;
        if (extensions == null) {
            throw new UnsupportedOperationException("Window extensions are not available on this device");
        }
        return extensions;
    }
}
