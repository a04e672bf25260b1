// Stands in for AndroidX's notification side-channel manager; this host has no side-channel listener services, so
// queued tasks go to the notification manager.
package notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class SideChannel {
    public final Handler handler;

    public SideChannel(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        handler = new Handler(Looper.getMainLooper(), message -> {
            NotifyTask task = (NotifyTask) message.obj;
            // The tag is always null, and the task's packageName is ignored.
            manager.notify(null, task.id, task.notification);
            return true;
        });
    }
}
