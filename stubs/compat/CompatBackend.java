// Stands in for the window library's sidecar-based backend (androidx.window.layout.adapter.sidecar.SidecarWindowBackend).
package compat;

import java.util.concurrent.locks.ReentrantLock;

import adapter.LayoutBackend;

/**
 * Unlike SidecarWindowBackend, this one registers and delivers no layout callbacks.
 */
public final class CompatBackend implements LayoutBackend {
    /** The one shared backend; set under lock. */
    public static volatile CompatBackend instance;
    public static final ReentrantLock lock = new ReentrantLock();

    /** The device's sidecar interface, or null when the device has none usable. */
    public final CompatComponent component;

    public CompatBackend(CompatComponent component) {
        this.component = component;
    }
}
