// Stand-in for the web-view plug-in's (Pigeon) argument list of a Flutter-API call.
package app.messages;

import java.util.Arrays;
import java.util.List;

public final class MessageFactory {
  private MessageFactory() {}

  public static List<Object> buildArgs(Object a, Object b, Object c) {
    return Arrays.asList(a, b, c);
  }
}
