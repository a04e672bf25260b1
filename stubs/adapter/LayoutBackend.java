// Stands in for the window library's layout backend interface (androidx.window.layout.adapter.WindowBackend).
package adapter;

public interface LayoutBackend {
}
