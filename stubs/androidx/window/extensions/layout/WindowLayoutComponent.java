// Stands in for the device's window layout extension interface (androidx.window.extensions.layout.WindowLayoutComponent).
package androidx.window.extensions.layout;

/**
 * This interface is empty, while the device interface declares methods for adding and removing
 * window layout listeners.
 */
public interface WindowLayoutComponent {
}
