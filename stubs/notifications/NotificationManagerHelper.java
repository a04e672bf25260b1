// Stands in for AndroidX's NotificationManagerCompat.
package notifications;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerHelper {
    /** Guards the creation of the shared side channel. */
    public static final Object lock = new Object();
    public static SideChannel sideChannel;

    /**
     * Only the system manager is held here; NotificationManagerCompat also offers notify and
     * cancel.
     */
    public final NotificationManager manager;

    public NotificationManagerHelper(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }
}
