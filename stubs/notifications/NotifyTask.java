// Stands in for AndroidX's NotificationManagerCompat.NotifyTask (a notification queued for the side channel).
package notifications;

import android.app.Notification;

/**
 * Has no tag and no send method, unlike NotifyTask.
 */
public final class NotifyTask {
    public final String packageName;
    public final int id;
    public final Notification notification;

    public NotifyTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }
}
