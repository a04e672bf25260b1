// Stand-in for the web-view plug-in's error callback of a Flutter-API call (reports the error to the log).
package app.diagnostics;

import android.util.Log;

public final class DiagnosticLog {
  private DiagnosticLog() {}

  public static void report(String code, String message, String details) {
    Log.e("WebViewCallback", code + ": " + message + (details.isEmpty() ? "" : " (" + details + ")"));
  }
}
