// Stands in for the window library's consumer adapter over a class loader (androidx.window.core.ConsumerAdapter).
package support;

public final class LoaderAdapter {
    public final ClassLoader loader;

    public LoaderAdapter(ClassLoader loader) {
        this.loader = loader;
    }
}
