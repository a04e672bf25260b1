// Stands in for the window library's tracker (androidx.window.layout.WindowInfoTrackerImpl).
package window.backend;

import adapter.LayoutBackend;

public final class WindowTrackerImpl implements WindowTracker {
    /** Shared default settings object the provider reads before building a tracker. */
    public static final Object defaults = new Object();

    public final LayoutBackend backend;

    /**
     * Unlike the library, takes no metrics calculator.
     */
    public WindowTrackerImpl(LayoutBackend backend) {
        this.backend = backend;
    }
}
