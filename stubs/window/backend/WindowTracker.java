// Stands in for the window library's tracker interface (androidx.window.layout.WindowInfoTracker).
package window.backend;

/**
 * No windowLayoutInfo method here.
 */
public interface WindowTracker {
}
