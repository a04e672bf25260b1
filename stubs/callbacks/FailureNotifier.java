// Stands in for AndroidX's runnable that reports a failed font request to its callback.
package callbacks;

import widgets.FontCallback;

public final class FailureNotifier implements Runnable {
    private final FontCallback callback;
    private final int reason;

    public FailureNotifier(FontCallback callback, int reason) {
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    public void run() {
        callback.onTypefaceRequestFailed(reason);
    }
}
