// Stand-in for the web-view plug-in's (Pigeon) Flutter-API reply handling of a callback channel.
package app.reply;

import app.callback.ResultSlot;
import java.util.List;
import kotlin.Unit;
import model.ErrorInfo;
import plugin.PluginException;

/**
 * Turns the Dart side's reply into the callback's outcome: a list of one (or none) is success, a
 * longer list is the error [code, message, details], no reply at all is a channel error. Kind 26
 * answers onReceivedClientCertRequest, 27 requestLoading.
 */
public final class ReplyHandler implements messaging.BasicReply<Object> {
  private final ResultSlot callback;
  private final String channelName;

  public ReplyHandler(ResultSlot callback, int kind) {
    this.callback = callback;
    this.channelName = "dev.flutter.pigeon.webview_flutter_android.WebViewClient."
        + (kind == 26 ? "onReceivedClientCertRequest" : "requestLoading");
  }

  @Override
  public void reply(Object reply) {
    if (!(reply instanceof List)) {
      callback.invoke(new PluginException(new ErrorInfo("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "webview", "")));
    } else if (((List<?>) reply).size() > 1) {
      List<?> error = (List<?>) reply;
      callback.invoke(new PluginException(new ErrorInfo(String.valueOf(error.get(0)), String.valueOf(error.get(1)), "webview", error.get(2))));
    } else {
      callback.invoke(Unit.INSTANCE);
    }
  }
}
