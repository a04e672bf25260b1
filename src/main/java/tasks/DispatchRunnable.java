/*
 * Turns one TaskInfo into the plain map the Dart event stream receives. It sends that map through
 * whatever sink the emitter holds when the runnable runs, not when it was posted.
 */
package tasks;

import android.util.Log;
import app.webview.WebViewUtils;
import keystore.KeyStoreWrapper;
import messaging.EventSinkHandle;
import model.TaskInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Delivers one task event, as a map, to the emitter's current sink; runs on the main looper. */
public final class DispatchRunnable implements Runnable {
    private final KeyStoreWrapper emitter;
    private final TaskInfo event;

    /** kind 8 is this dispatch; the shrunk class merged others. */
    public DispatchRunnable(KeyStoreWrapper emitter, TaskInfo event, int kind) {
        this.emitter = emitter;
        this.event = event;
    }

    @Override
    public void run() {
        // emitter.context must be an AtomicReference that holds an EventSinkHandle or null;
        // anything else fails the cast with ClassCastException.
        EventSinkHandle sink = (EventSinkHandle) ((AtomicReference<?>) emitter.context).get();
        // Without a listener the event is logged with a warning and lost, not queued.
        if (sink == null) {
            Log.w("BstEventEmitter", "no listener, dropping " + WebViewUtils.describeTask(event));
            return;
        }
        // Every key is always present, null-valued ones included, and the error is nested as the
        // map from ErrorInfo.toDetails.
        Map<String, Object> map = new HashMap<>();
        map.put("taskId", event.taskId);
        map.put("type", event.type.label);
        map.put("stage", event.stage);
        map.put("progress", event.progress);
        map.put("outputPath", event.outputPath);
        map.put("error", event.error == null ? null : event.error.toDetails());
        sink.success(map);
    }
}
