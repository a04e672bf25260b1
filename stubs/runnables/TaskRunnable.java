// Stands in for AndroidX's shrunk merged runnable; ChannelHandler uses the kind that hands a typeface to its callback.
package runnables;

import android.graphics.Typeface;

import widgets.FontCallback;

public final class TaskRunnable implements Runnable {
    private final FontCallback callback;
    private final Typeface typeface;

    /** kind and flag select the merged runnable; every use here delivers the typeface. */
    public TaskRunnable(FontCallback callback, Typeface typeface, int kind, boolean flag) {
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        callback.onTypefaceRetrieved(typeface);
    }
}
