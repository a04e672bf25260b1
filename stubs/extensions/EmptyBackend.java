// Stands in for the window library's backend that reports no layout (ExtensionWindowBackendApi0).
package extensions;

import adapter.LayoutBackend;

public final class EmptyBackend implements LayoutBackend {
}
