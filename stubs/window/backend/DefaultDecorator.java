// Stands in for the window library's no-op tracker decorator (androidx.window.layout.EmptyDecorator).
package window.backend;

/**
 * Lacks the library's decorate method.
 */
public final class DefaultDecorator {
    public static final DefaultDecorator INSTANCE = new DefaultDecorator();

    private DefaultDecorator() {
    }
}
