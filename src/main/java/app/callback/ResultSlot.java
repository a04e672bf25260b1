/*
 * Acts as a Kotlin one-argument function whose behaviour depends on kind. Kind 4 puts
 * WebViewUtils.describeFile of the path inside braces. Every other kind treats the argument as a
 * callback outcome: a PluginException has its code, message and details reported to DiagnosticLog,
 * and the result is always Unit.
 */
package app.callback;

import app.diagnostics.DiagnosticLog;
import app.webview.WebViewUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import model.ErrorInfo;
import plugin.PluginException;

/**
 * Merged one-argument lambdas: kind 4 turns an image path into its "{file description}" for
 * joinToString; kind 2 takes a web-view callback's outcome (Unit, or the PluginException of a
 * failed reply) and reports a failure.
 */
public final class ResultSlot extends Lambda implements Function1 {
  public final int kind;

  public ResultSlot(int kind) {
    super(1);
    this.kind = kind;
  }

  @Override
  public Object invoke(Object value) {
    if (kind == 4) {
      return "{" + WebViewUtils.describeFile((String) value) + "}";
    }
    if (value instanceof PluginException) {
      ErrorInfo error = ((PluginException) value).error;
      DiagnosticLog.report(error.code, error.message, String.valueOf(error.details));
    }
    return Unit.INSTANCE;
  }
}
