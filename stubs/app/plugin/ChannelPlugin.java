// Stand-in for a plug-in that invokes Dart methods on its method channel (sender is null once the channel is closed).
package app.plugin;

import android.util.Log;
import channels.MethodChannelSender;

public class ChannelPlugin {
  public MethodChannelSender sender;

  public ChannelPlugin(MethodChannelSender sender) {
    this.sender = sender;
  }

  /** level is an android.util.Log priority. */
  public void log(String message, int level) {
    Log.println(level, "ChannelPlugin", message);
  }
}
