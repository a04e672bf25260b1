// Stands in for the permission_handler plug-in's mapping of its permission codes to Android permission names.
package permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {
    private static final String PERMISSION_PREFIX = "android.permission.";

    /** Android permissions per plug-in code (index); null where no Android permission stands behind the code. */
    private static final String[][] NAMES = {
        {"READ_CALENDAR", "WRITE_CALENDAR"}, {"CAMERA"}, {"READ_CONTACTS", "WRITE_CONTACTS", "GET_ACCOUNTS"},
        {"ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION"},
        {"ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION", "ACCESS_BACKGROUND_LOCATION"},
        {"ACCESS_COARSE_LOCATION", "ACCESS_FINE_LOCATION"}, null, {"RECORD_AUDIO"},
        {"READ_PHONE_STATE", "CALL_PHONE", "READ_CALL_LOG", "WRITE_CALL_LOG"}, {"READ_MEDIA_IMAGES"}, null, null,
        {"BODY_SENSORS"}, {"SEND_SMS", "RECEIVE_SMS", "READ_SMS"}, {"RECORD_AUDIO"},
        {"READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE"}, {"REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"},
        {"POST_NOTIFICATIONS"}, {"ACCESS_MEDIA_LOCATION"}, {"ACTIVITY_RECOGNITION"}, null, {"BLUETOOTH"},
        {"MANAGE_EXTERNAL_STORAGE"}, {"SYSTEM_ALERT_WINDOW"}, {"REQUEST_INSTALL_PACKAGES"}, null, null,
        {"ACCESS_NOTIFICATION_POLICY"}, {"BLUETOOTH_SCAN"}, {"BLUETOOTH_ADVERTISE"}, {"BLUETOOTH_CONNECT"},
        {"NEARBY_WIFI_DEVICES"}, {"READ_MEDIA_VIDEO"}, {"READ_MEDIA_AUDIO"}, {"SCHEDULE_EXACT_ALARM"},
        {"BODY_SENSORS_BACKGROUND"}, {"WRITE_CALENDAR"}, {"READ_CALENDAR", "WRITE_CALENDAR"},
    };

    private PermissionUtils() {
    }

    /** The first plug-in code that an Android permission name stands behind, -1 for none. */
    public static int codeOf(String name) {
        for (int code = 0; code < NAMES.length; code++) {
            if (NAMES[code] != null && Arrays.asList(NAMES[code]).contains(name.substring(PERMISSION_PREFIX.length()))) {
                return code;
            }
        }
        return -1;
    }

    /**
     * The Android permissions behind the code that the manifest declares: null when no Android permission stands
     * behind it (or there is no context to read the manifest), empty when none is declared.
     */
    public static List<String> manifestNames(Context context, int permission) {
        if (context == null || permission < 0 || permission >= NAMES.length || NAMES[permission] == null) {
            return null;
        }
        List<String> declared;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            declared = info.requestedPermissions == null ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // Declared names are kept whatever the running SDK level. The plug-in also drops names the
        // platform lacks, such as POST_NOTIFICATIONS or READ_MEDIA_IMAGES below API 33.
        List<String> names = new ArrayList<>();
        for (String name : NAMES[permission]) {
            if (declared.contains(PERMISSION_PREFIX + name)) {
                names.add(PERMISSION_PREFIX + name);
            }
        }
        return names;
    }
}
