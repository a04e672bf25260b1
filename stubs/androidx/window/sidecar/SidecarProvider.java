// Stands in for the device's window sidecar entry point (androidx.window.sidecar.SidecarProvider).
package androidx.window.sidecar;

public final class SidecarProvider {
    /** The sidecar version the device reports, e.g. "0.1.0"; null = a device without a sidecar. */
    public static volatile String apiVersion;

    private SidecarProvider() {
    }

    public static String getApiVersion() {
        return apiVersion;
    }
}
