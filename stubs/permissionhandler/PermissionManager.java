// Stands in for the permission_handler plug-in's permission manager: status checks and the state of a running request.
package permissionhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

import channels.ReplyHandler;
import permissions.PermissionUtils;

public final class PermissionManager {
    private final Context context;
    /** The current activity; null while the plug-in is not attached to one. */
    public Activity activity;
    /** Answers the running request once nothing is pending. */
    public ReplyHandler callback;
    /** Permission code to status of the running request. */
    public HashMap<Integer, Integer> results = new HashMap<>();
    /** Prompts and settings screens of the running request still unanswered. */
    public int pendingCount;

    public PermissionManager(Context context) {
        this.context = context;
    }

    /** 1 (granted) when every manifest name of the code is granted or the code needs none, else 0 (denied). */
    public int checkStatus(int permission) {
        // Every code is checked with checkSelfPermission here, and so is the re-read after a
        // settings screen. The plug-in instead asks system services for special codes such as 16,
        // 22, 23 and 27 (battery optimizations, storage management, overlays, notification
        // policy).
        Context current = activity != null ? activity : context;
        List<String> names = PermissionUtils.manifestNames(current, permission);
        if (names == null) {
            return 1;
        }
        if (names.isEmpty()) {
            return 0;
        }
        for (String name : names) {
            if (current.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
        }
        return 1;
    }

    /** Opens a special-permission settings screen for this package; its result is pending. */
    public void launchSettings(String action, int requestCode) {
        Intent intent = new Intent(action);
        if (!action.equals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS")) {
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivityForResult(intent, requestCode);
        pendingCount++;
    }

    /** The answer to the code-24 prompt: each asked permission code gets 1 when granted, 0 when denied (denial wins). */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 24 || callback == null) {
            return false;
        }
        for (int i = 0; i < permissions.length; i++) {
            int code = PermissionUtils.codeOf(permissions[i]);
            // Gives only 0 or 1. The plug-in can also report 4 (permanently denied) when the
            // system would no longer show a rationale.
            int status = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            Integer before = results.get(code);
            results.put(code, before == null ? status : Math.min(before, status));
        }
        return answered(permissions.length);
    }

    /** The return from a settings screen opened with codes 209 to 214: that code's status is read again. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode < 209 || requestCode > 214 || callback == null) {
            return false;
        }
        int code = SETTINGS_CODES[requestCode - 209];
        results.put(code, checkStatus(code));
        return answered(1);
    }

    private static final int[] SETTINGS_CODES = {16, 22, 23, 24, 27, 34};

    /** Lowers the pending count and replies with the results once nothing is pending. */
    private boolean answered(int count) {
        pendingCount -= count;
        if (pendingCount <= 0) {
            pendingCount = 0;
            callback.result.success(results);
            callback = null;
        }
        return true;
    }

    /** Whether the manifest declares both READ_CALENDAR and WRITE_CALENDAR. */
    public boolean calendarDeclared() {
        List<String> names = PermissionUtils.manifestNames(activity, 37);
        return names != null && names.size() == 2;
    }
}
