// Stand-in for the shared helper instance type of the merged future code (a static field that is never read).
package app.webview;

public final class SharedInstance {
}
