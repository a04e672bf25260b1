// Stands in for the window library's window-info source that ChannelHandler kind 2 adapts (only held, never called).
package loader;

public interface LoaderSource {
}
