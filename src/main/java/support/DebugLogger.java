package support;

/**
 * Marks that the plug-in's debug logging is on; the components that hold one write their log lines
 * to logcat, and skip them when none is set.
 */
public final class DebugLogger {
}
