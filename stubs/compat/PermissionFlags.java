// Stand-in for AndroidX's PackageManager compat helper (API 33+ package-info flags).
package compat;

import android.content.pm.PackageManager;

public final class PermissionFlags {
    private PermissionFlags() {}

    /** GET_PERMISSIONS (4096) as flags. */
    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(4096);
    }
}
