// Stands in for the window library's metrics calculator choice (androidx.window.layout.WindowMetricsCalculator).
package window.backend;

public final class MetricsCalculator {
    /** Which calculator is in use; 0 = the default one. */
    public static int mode = 0;

    private MetricsCalculator() {
    }
}
