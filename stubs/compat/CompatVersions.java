// Stands in for the window library's sidecar version lookup (SidecarCompat.sidecarVersion).
package compat;

import androidx.window.sidecar.SidecarProvider;
import core.ApiVersion;

public final class CompatVersions {
    private CompatVersions() {
    }

    /** The device's sidecar version, or null when it has none or reports an unreadable one. */
    public static ApiVersion current() {
        // A missing sidecar class is thrown here, where SidecarCompat gives null.
        return ApiVersion.parse(SidecarProvider.getApiVersion());
    }
}
