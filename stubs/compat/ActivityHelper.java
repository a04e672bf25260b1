// Stands in for AndroidX's ActivityCompat (runtime permission requests).
package compat;

import android.app.Activity;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * Null or empty names reach the activity unchecked here, while ActivityCompat throws
     * IllegalArgumentException for them.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
